/*
 * Holds tool bar buttons that don't float and that highlight on rollover. Items are added in order
 * along the bar's orientation, and the struts give an 8 pixel gap.
 */
package se.pelrabex.mt.ui;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * A tool bar of icon buttons, filled from the left (horizontal) or from the top (vertical).
 */
public class UIToolBar extends JToolBar
{
	private static final int SPACE = 8;

	public UIToolBar(int orientation)
	{
		super(orientation);
		setFloatable(false);
		setRollover(true);
	}

	public AbstractButton addLeft(Action action)
	{
		final AbstractButton button = add(action);
		// Not focusable, so clicking a button leaves keyboard focus where it was.
		button.setFocusable(false);
		return button;
	}

	public void addLeft(JComponent component)
	{
		component.setFocusable(false);
		add(component);
	}

	public void addSpaceLeft()
	{
		add(Box.createHorizontalStrut(SPACE));
	}

	public AbstractButton addTop(Action action)
	{
		// JToolBar lays items out along its orientation, so a vertical bar reuses addLeft.
		return addLeft(action);
	}

	public void addSpaceTop()
	{
		add(Box.createVerticalStrut(SPACE));
	}
}
