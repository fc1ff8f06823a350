package se.pelrabex.extensions.store;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

import se.pelrabex.extensions.router.EdgeRouter;

/**
 * The control points of an edge, from the start point to the end point.
 */
public interface MTEdgePath
{
	List<Point> getControlPoints();

	void setControlPoints(List<Point> controlPoints);

	Point getFirstControlPoint();

	Rectangle getPathBounds();

	Point[] getSegment(Point p);

	boolean hasValidRouter();

	void snapLabelBoundsToPath(Rectangle labelBounds);

	void updateEndpoints(List<Point> oldControlPoints, Shape oldFromOutline, Shape oldToOutline, EdgeRouter router);
}
