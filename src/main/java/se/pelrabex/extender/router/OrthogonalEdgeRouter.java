package se.pelrabex.extender.router;

import galvovan.language.Babel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import se.pelrabex.extensions.router.EdgeRouter;

/**
 * Routes with horizontal and vertical segments, leaving and entering the sides that face each other.
 */
public class OrthogonalEdgeRouter implements EdgeRouter
{
	@Override
	public String getID()
	{
		return "se.pelrabex.mt.router.orthogonal";
	}

	@Override
	public String getName()
	{
		return Babel.getInstance().getLanguageBundle().getString("OrthogonalEdgeRouter.name");
	}

	@Override
	public List<Point> getDefaultControlPoints(Shape fromOutline, Shape toOutline)
	{
		Rectangle a = fromOutline.getBounds();
		Rectangle b = toOutline.getBounds();
		Point ca = StraightEdgeRouter.center(fromOutline);
		Point cb = StraightEdgeRouter.center(toOutline);
		List<Point> points = new ArrayList<>();
		boolean horizontal = Math.abs(cb.x - ca.x) * (a.height + b.height) >= Math.abs(cb.y - ca.y) * (a.width + b.width);
		if (horizontal)
		{
			int mx = (ca.x + cb.x) / 2;
			points.add(StraightEdgeRouter.border(fromOutline, ca, new Point(cb.x, ca.y)));
			if (ca.y != cb.y)
			{
				points.add(new Point(mx, ca.y));
				points.add(new Point(mx, cb.y));
			}
			points.add(StraightEdgeRouter.border(toOutline, cb, new Point(ca.x, cb.y)));
		}
		else
		{
			int my = (ca.y + cb.y) / 2;
			points.add(StraightEdgeRouter.border(fromOutline, ca, new Point(ca.x, cb.y)));
			if (ca.x != cb.x)
			{
				points.add(new Point(ca.x, my));
				points.add(new Point(cb.x, my));
			}
			points.add(StraightEdgeRouter.border(toOutline, cb, new Point(cb.x, ca.y)));
		}
		return points;
	}
}
