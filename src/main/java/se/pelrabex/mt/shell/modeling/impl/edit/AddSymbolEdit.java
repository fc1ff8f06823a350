/*
 * Records a symbol added to a model so that it can be undone and redone, and queues its vertex for
 * saving. Undo asks the model to remove the vertex and keeps the edit that removal returns. Redo
 * undoes that stored removal, so the two must alternate. Each starts with the base class's own
 * undo or redo and ends by firing a change.
 */
package se.pelrabex.mt.shell.modeling.impl.edit;

import java.util.Collections;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingModel;
import se.pelrabex.mt.shell.modeling.impl.ModelingEdit;

/**
 * A symbol added to the model; undo removes it through the model, redo undoes that removal.
 */
public class AddSymbolEdit extends ModelingEdit
{
	private final MTCompleteVertex vertex;
	/**
	 * The edit returned by the model's remove during undo. It is null before the first undo and
	 * again after each redo.
	 */
	private UndoableEdit removal;

	public AddSymbolEdit(DefaultModelingModel model, Selection selection, MTCompleteVertex vertex,
			MTRemoteChangeHandler errorHandler)
	{
		super(model, selection, errorHandler);
		this.vertex = vertex;
	}

	/** The vertex of the added symbol. */
	public MTCompleteVertex getVertex()
	{
		return vertex;
	}

	@Override
	public void save()
	{
		vertex.queueSave(getExceptionHandler());
	}

	@Override
	public void undo() throws CannotUndoException
	{
		super.undo();
		removal = getModel().remove(Collections.singletonList(vertex), Collections.<MTCompleteEdge>emptyList());
		fireChange();
	}

	@Override
	public void redo() throws CannotRedoException
	{
		super.redo();
		// Without a stored removal, redo only fires the change.
		if (removal != null)
		{
			removal.undo();
			removal = null;
		}
		fireChange();
	}
}
