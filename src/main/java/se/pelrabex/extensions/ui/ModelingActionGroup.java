/*
 * Groups modeling actions under a Swing action that only carries the title, icon and enabled flag,
 * since its actionPerformed does nothing.
 */
package se.pelrabex.extensions.ui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A group of modeling actions: a section of a menu when it has no title, otherwise a sub menu.
 */
public class ModelingActionGroup extends ModelingAction
{
	private final List<ModelingAction> children = new ArrayList<>();

	public ModelingActionGroup(boolean enabled)
	{
		this(null, null, new ArrayList<>(), enabled);
	}

	public ModelingActionGroup(List<ModelingAction> children, boolean enabled)
	{
		this(null, null, children, enabled);
	}

	public ModelingActionGroup(String title, Icon icon, List<ModelingAction> children, boolean enabled)
	{
		super(new AbstractAction(title, icon)
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
			}
		});
		getSwingAction().setEnabled(enabled);
		// Copies the elements into the group's own list, so later edits to the passed list are not
		// seen; getChildren hands out that internal list itself.
		this.children.addAll(children);
	}

	public void addModelingAction(ModelingAction action)
	{
		children.add(action);
	}

	public List<ModelingAction> getChildren()
	{
		return children;
	}
}
