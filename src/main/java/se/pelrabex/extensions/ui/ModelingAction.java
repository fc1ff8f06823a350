package se.pelrabex.extensions.ui;

import javax.swing.Action;

/**
 * An action on a model, a symbol or a relation, shown in context menus and tool bars.
 */
public class ModelingAction
{
	/**
	 * Wraps the Swing action that the menus and tool bars use.
	 */
	private final Action action;

	public ModelingAction(Action action)
	{
		this.action = action;
	}

	public Action getSwingAction()
	{
		return action;
	}
}
