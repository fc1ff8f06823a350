package se.pelrabex.mt.shell.modeling.impl;

import java.util.EventListener;

/**
 * Notified when the undo history of a modelling page changes, so that undo and redo controls can update.
 */
public interface UndoableStateListener extends EventListener
{
	/**
	 * Carries no arguments, so listeners must ask the page for the current undo and redo state.
	 */
	void undoableStateChanged();
}
