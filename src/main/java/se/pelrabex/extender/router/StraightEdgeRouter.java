/*
 * Computes straight edge routes: each end point is where the line between the two bounding-box
 * centres crosses an outline, found by bisection in border, which the orthogonal router also uses.
 */
package se.pelrabex.extender.router;

import galvovan.language.Babel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import se.pelrabex.extensions.router.EdgeRouter;

/**
 * The default router: a straight line between the outlines, towards their centres.
 */
public class StraightEdgeRouter implements EdgeRouter
{
	@Override
	public String getID()
	{
		return "se.pelrabex.mt.router.def.router";
	}

	@Override
	public String getName()
	{
		return Babel.getInstance().getLanguageBundle().getString("StraightEdgeRouter.name");
	}

	@Override
	public List<Point> getDefaultControlPoints(Shape fromOutline, Shape toOutline)
	{
		Point a = center(fromOutline);
		Point b = center(toOutline);
		List<Point> points = new ArrayList<>();
		points.add(border(fromOutline, a, b));
		points.add(border(toOutline, b, a));
		return points;
	}

	public static Point center(Shape s)
	{
		Rectangle r = s.getBounds();
		// Bounding-box centre; the int cast truncates, so a centre of 2.5 becomes 2.
		return new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	/** Where the line from inside (in the shape) to the target leaves the shape. */
	public static Point border(Shape s, Point inside, Point target)
	{
		Point2D.Double in = new Point2D.Double(inside.x, inside.y);
		Point2D.Double out = new Point2D.Double(target.x, target.y);
		// A target already inside the shape leaves no crossing to search for, so a copy of the
		// inside point is returned.
		if (s.contains(out))
		{
			return new Point(inside);
		}
		// Each step halves the segment while keeping in inside and out outside the shape; 20 steps
		// shrink a 1000-pixel segment to under 0.001 pixels.
		for (int i = 0; i < 20; i++)
		{
			Point2D.Double mid = new Point2D.Double((in.x + out.x) / 2, (in.y + out.y) / 2);
			if (s.contains(mid))
			{
				in = mid;
			}
			else
			{
				out = mid;
			}
		}
		return new Point((int) Math.round(out.x), (int) Math.round(out.y));
	}
}
