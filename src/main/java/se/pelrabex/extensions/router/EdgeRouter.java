package se.pelrabex.extensions.router;

import java.awt.Point;
import java.awt.Shape;
import java.util.List;

/**
 * Routes edges between symbol outlines; registered as a service.
 */
public interface EdgeRouter
{
	/**
	 * Edges store this value as their router ID, so changing it unlinks saved edges.
	 */
	String getID();

	String getName();

	/**
	 * Returns the control points (at least the two end points) of a new edge between the outlines.
	 */
	List<Point> getDefaultControlPoints(Shape fromOutline, Shape toOutline);
}
