package se.pelrabex.mt.gui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The snapping grid of the modelling views: one shared instance, switched on or off (property "on"); while off every
 * method returns its input unchanged.
 */
public final class Grid
{
	/**
	 * The side of a grid cell in model units.
	 */
	private static final int SIZE = 10;

	private static final Grid INSTANCE = new Grid();

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private boolean on;

	private Grid()
	{
	}

	public static Grid instance()
	{
		return INSTANCE;
	}

	public boolean isOn()
	{
		return on;
	}

	public void enable()
	{
		setOn(true);
	}

	public void disable()
	{
		setOn(false);
	}

	private void setOn(final boolean on)
	{
		final boolean old = this.on;
		this.on = on;
		// Fires only on a real change, so enable() while on notifies no one.
		pcs.firePropertyChange("on", old, on);
	}

	public int getSize()
	{
		return SIZE;
	}

	public int getX(final int x)
	{
		return snap(x);
	}

	public int getY(final int y)
	{
		return snap(y);
	}

	public Point getPoint(final Point p)
	{
		return new Point(snap(p.x), snap(p.y));
	}

	/**
	 * Rounds a size to whole cells, at least one cell.
	 */
	public Dimension getDimension(final Dimension d)
	{
		if (!on)
		{
			return new Dimension(d);
		}
		// At least one cell: a width of 3 snaps to 0 and becomes 10.
		return new Dimension(Math.max(SIZE, snap(d.width)), Math.max(SIZE, snap(d.height)));
	}

	/**
	 * Moves the rectangle so that its top left corner lies on the grid.
	 */
	public Rectangle lockToGrid(final Rectangle r)
	{
		return new Rectangle(snap(r.x), snap(r.y), r.width, r.height);
	}

	/**
	 * Moves the rectangle so that its centre lies on the grid.
	 */
	public Rectangle lockCenterToGrid(final Rectangle r)
	{
		// Centre of x = 3, width = 25 is 15, which snaps to 20, so the new x is 8.
		final int cx = snap(r.x + r.width / 2);
		final int cy = snap(r.y + r.height / 2);
		return new Rectangle(cx - r.width / 2, cy - r.height / 2, r.width, r.height);
	}

	private int snap(final int v)
	{
		// Math.round rounds halves up: 14 gives 10, 15 gives 20, -15 gives -10.
		return on ? Math.round(v / (float) SIZE) * SIZE : v;
	}

	public void addPropertyChangeListener(final PropertyChangeListener l)
	{
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(final PropertyChangeListener l)
	{
		pcs.removePropertyChangeListener(l);
	}
}
