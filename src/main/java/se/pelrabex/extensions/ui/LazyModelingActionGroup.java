package se.pelrabex.extensions.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A sub menu whose actions are loaded when it is opened.
 */
public abstract class LazyModelingActionGroup extends ModelingActionGroup
{
	public LazyModelingActionGroup(String title, Icon icon, boolean enabled)
	{
		// Starts with an empty child list, which loadChildren fills when the menu opens.
		super(title, icon, new ArrayList<>(), enabled);
	}

	/**
	 * Loads the actions of the sub menu; called off the EDT.
	 */
	public abstract List<ModelingAction> loadChildren() throws Exception;
}
