package se.pelrabex.mt.tools.geom;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Geometry helpers.
 */
public final class ShapeTools
{
	/**
	 * A side of a rectangle.
	 */
	public enum Direction
	{
		TOP,
		BOTTOM,
		LEFT,
		RIGHT
	}

	/**
	 * The side of the rectangle that faces the point (judged from the centre, relative to the rectangle's shape).
	 */
	public static Direction side(Rectangle r, Point2D p)
	{
		// The offsets are scaled by size; max(…,1) avoids dividing by zero. For a 200×50 rectangle
		// centred at 0, p(60,20) gives dx 0.3 and dy 0.4, which is BOTTOM.
		final double dx = (p.getX() - r.getCenterX()) / Math.max(r.getWidth(), 1);
		final double dy = (p.getY() - r.getCenterY()) / Math.max(r.getHeight(), 1);
		// Ties, including the centre point, go to TOP or BOTTOM. dy equal to 0 gives BOTTOM.
		if (Math.abs(dx) > Math.abs(dy))
		{
			return dx < 0 ? Direction.LEFT : Direction.RIGHT;
		}
		return dy < 0 ? Direction.TOP : Direction.BOTTOM;
	}
}
