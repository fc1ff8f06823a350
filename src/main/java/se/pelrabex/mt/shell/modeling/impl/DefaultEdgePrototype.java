package se.pelrabex.mt.shell.modeling.impl;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.shell.modeling.EdgePrototype;

/**
 * The relation being drawn with the relation tool: the first pushed point starts it at a symbol, further points are control
 * points, and a point pushed on another symbol closes it. While open, the last point follows the mouse.
 */
public class DefaultEdgePrototype implements EdgePrototype
{
	private final DefaultModelingModel model;
	private final EdgeRouter router;
	// the segments of the other visible edges, hints for aligning the new relation
	private final List<Point[]> otherSegments;
	/**
	 * Set by the first pushed point; from and to both set means the relation is closed.
	 */
	private MTCompleteVertex from;
	private MTCompleteVertex to;
	/**
	 * Updated on every mouse move, also before the first point and after closing.
	 */
	private MTCompleteVertex candidate;
	private List<Point> points;
	private Point current;
	// true when the last element of points is the point following the mouse
	private boolean floating;
	/**
	 * Only stored here; it starts true.
	 */
	private boolean keepPlacing = true;

	public DefaultEdgePrototype(DefaultModelingModel model, EdgeRouter router, List<Point[]> otherSegments)
	{
		this.model = model;
		this.router = router;
		this.otherSegments = otherSegments;
	}

	@Override
	public MTCompleteVertex getFromVertex()
	{
		return from;
	}

	@Override
	public MTCompleteVertex getToVertex()
	{
		return to;
	}

	/**
	 * The symbol under the mouse that the next pushed point starts or ends the relation at, or null.
	 */
	public MTCompleteVertex getToVertexCandidate()
	{
		return candidate;
	}

	@Override
	public List<Point> getPoints()
	{
		return points;
	}

	@Override
	public List<Point> getPoints(MTCompleteVertex target)
	{
		List<Point> fixed = new ArrayList<Point>();
		if (points != null)
		{
			// The floating last point follows the mouse and is left out, so only fixed points
			// count.
			fixed.addAll(floating ? points.subList(0, points.size() - 1) : points);
		}
		// With at most the start point fixed, the router's default points are used instead; e.g.
		// points [start, floating] leave fixed [start], size 1. target must not be null.
		if (fixed.size() <= 1 && router != null && from != null)
		{
			return router.getDefaultControlPoints(from.getDrawable().getOutline(from.getBounds()),
					target.getDrawable().getOutline(target.getBounds()));
		}
		Rectangle bounds = target.getBounds();
		// The relation ends at the target's centre: bounds (10, 20, 40, 30) give (30, 35).
		fixed.add(new Point((int) bounds.getCenterX(), (int) bounds.getCenterY()));
		return fixed;
	}

	@Override
	public Shape getShape()
	{
		// A single point has no segment to paint.
		if (points == null || points.size() < 2)
		{
			return null;
		}
		Path2D.Double path = new Path2D.Double();
		path.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); i++)
		{
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		return path;
	}

	/**
	 * Moves the point that follows the mouse; over is the symbol under the mouse that accepts relations, or null.
	 */
	public void setCurrentPoint(Point p, MTCompleteVertex over)
	{
		// Copied, so a Point the caller reuses does not move the relation.
		current = new Point(p);
		candidate = over;
		// Before the first push points is null, and once closed no more points are taken; in both
		// cases only current and candidate change.
		if (points != null && !isClosed())
		{
			if (floating)
			{
				// Replacing the floating point keeps the list from growing on every mouse move.
				points.set(points.size() - 1, current);
			}
			else
			{
				points.add(current);
				floating = true;
			}
		}
	}

	/**
	 * Fixes the current point: the first starts the relation at the candidate symbol, a point on a candidate symbol closes
	 * it there, any other point becomes a control point.
	 */
	public void pushCurrentPoint()
	{
		// Nothing happens before the first mouse move or after the relation is closed.
		if (current == null || isClosed())
		{
			return;
		}
		if (from == null)
		{
			// The first point must be on a symbol that accepts relations; a push elsewhere is
			// ignored.
			if (candidate == null)
			{
				return;
			}
			from = candidate;
			points = new ArrayList<Point>();
			points.add(current);
			// The start point is fixed; the next mouse move appends the floating point.
			floating = false;
			return;
		}
		if (!floating)
		{
			// Pushing twice without a mouse move adds the same point twice.
			points.add(current);
		}
		// The floating point becomes fixed; the next mouse move appends a new floating point.
		floating = false;
		// A push on a candidate symbol closes the relation with that point last; anywhere else it
		// stays a control point.
		if (candidate != null)
		{
			to = candidate;
		}
	}

	public boolean isClosed()
	{
		return from != null && to != null;
	}

	public boolean isKeepPlacing()
	{
		return keepPlacing;
	}

	public void setKeepPlacing(boolean keepPlacing)
	{
		this.keepPlacing = keepPlacing;
	}
}
