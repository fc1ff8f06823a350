package se.pelrabex.mt.shell.modeling.selection;

import java.util.EventObject;

/**
 * A change of a {@link SelectionModel}; id {@link #SELECTION_CHANGED} (0) is the only one.
 */
public class SelectionEvent extends EventObject
{
	public static final int SELECTION_CHANGED = 0;

	private final int id;

	/**
	 * The id is not checked against SELECTION_CHANGED.
	 */
	public SelectionEvent(SelectionModel source, int id)
	{
		super(source);
		this.id = id;
	}

	@Override
	public SelectionModel getSource()
	{
		// The cast holds because the constructor takes only a SelectionModel as source.
		return (SelectionModel) super.getSource();
	}

	public int getID()
	{
		return id;
	}
}
