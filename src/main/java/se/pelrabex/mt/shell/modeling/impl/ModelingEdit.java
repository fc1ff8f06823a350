package se.pelrabex.mt.shell.modeling.impl;

import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.ui.modeling.Selection;

/**
 * Base of the undoable edits of a modelling page: an edit is already done when it is created and saves itself with {@link #save()}.
 */
public abstract class ModelingEdit extends AbstractUndoableEdit
{
	private final DefaultModelingModel model;
	private final Selection selection;
	/**
	 * Returned by getExceptionHandler.
	 */
	private final MTRemoteChangeHandler errorHandler;

	protected ModelingEdit(DefaultModelingModel model, Selection selection, MTRemoteChangeHandler errorHandler)
	{
		this.model = model;
		this.selection = selection;
		this.errorHandler = errorHandler;
	}

	/**
	 * Stores the changed objects in the repository.
	 */
	public abstract void save();

	protected DefaultModelingModel getModel()
	{
		return model;
	}

	protected Selection getSelection()
	{
		return selection;
	}

	protected MTRemoteChangeHandler getExceptionHandler()
	{
		return errorHandler;
	}

	protected Collection<MTLanguage> getLanguages()
	{
		// Asked from the model on each call, so it reflects the model now, not when the edit was
		// made.
		return model.getLanguages();
	}

	protected MTLanguage getCurrentLanguage()
	{
		return model.getLanguage();
	}

	/**
	 * Tells the listeners of the model that the model changed.
	 */
	protected void fireChange()
	{
		// Subclasses call this after changing the model, so that views update.
		model.fireModelChanged();
	}
}
