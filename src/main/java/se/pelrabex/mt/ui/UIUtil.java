package se.pelrabex.mt.ui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

import javax.swing.SwingUtilities;

/**
 * Small Swing helpers.
 */
public final class UIUtil
{
	/**
	 * The mouse position in the component's coordinates, or null when the mouse is outside it or it is not shown.
	 */
	public static Point getMousePosition(Component c)
	{
		// MouseInfo throws HeadlessException in a headless setup, so that case is checked first.
		if (c == null || !c.isShowing() || GraphicsEnvironment.isHeadless())
		{
			return null;
		}
		final PointerInfo pointer = MouseInfo.getPointerInfo();
		// getPointerInfo can return null, for instance when there is no mouse.
		if (pointer == null)
		{
			return null;
		}
		final Point p = pointer.getLocation();
		// The point is converted in place, from screen to component coordinates.
		SwingUtilities.convertPointFromScreen(p, c);
		return c.contains(p) ? p : null;
	}
}
