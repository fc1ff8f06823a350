package se.pelrabex.mt.shell.modeling;

import java.util.EventObject;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.ui.modeling.Selection;

/**
 * A change of a {@link ModelingModel}. Ids in use: 4 and 5 layer types changed, 6 layer visibility changed, 7 layer
 * change, 8 select {@link #getSelection()}, 13 the vertices of {@link #getSelection()} moved to another layer.
 */
public class ModelingModelEvent extends EventObject
{
	private final int id;
	private final Selection selection;
	private final MTLanguage language;

	public ModelingModelEvent(ModelingModel source, int id)
	{
		// Carries no selection and no language, so listeners reading either must expect null.
		this(source, id, null, null);
	}

	public ModelingModelEvent(ModelingModel source, int id, Selection selection, MTLanguage language)
	{
		super(source);
		this.id = id;
		this.selection = selection;
		this.language = language;
	}

	@Override
	public ModelingModel getSource()
	{
		// The cast always holds because both constructors take only a ModelingModel as source.
		return (ModelingModel) super.getSource();
	}

	/**
	 * Id 0 is used for a plain change, a load and a language change alike.
	 */
	public int getID()
	{
		return id;
	}

	public Selection getSelection()
	{
		return selection;
	}

	public MTLanguage getLanguage()
	{
		return language;
	}
}
