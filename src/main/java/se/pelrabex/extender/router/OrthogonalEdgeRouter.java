/*
 * Routes an edge with axis-parallel segments: it picks a horizontal or vertical main direction
 * from the centre offset, leaves and enters each outline along that axis, and adds two bends at
 * the midpoint when the centres are not aligned.
 */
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
		// Cross-multiplied form of |dx|/(wa+wb) >= |dy|/(ha+hb), so zero sizes never divide; e.g.
		// 100x40 boxes with centres (0,0) and (300,100) give 24000 >= 20000, so the route is
		// horizontal.
		boolean h = Math.abs(cb.x - ca.x) * (a.height + b.height) >= Math.abs(cb.y - ca.y) * (a.width + b.width);
		Point m = new Point((ca.x + cb.x) / 2, (ca.y + cb.y) / 2);
		List<Point> points = new ArrayList<>();
		points.add(StraightEdgeRouter.border(fromOutline, ca, h ? new Point(cb.x, ca.y) : new Point(ca.x, cb.y)));
		// Centres aligned on the main axis need no bends, which leaves a two-point straight route.
		if (h ? ca.y != cb.y : ca.x != cb.x)
		{
			points.add(h ? new Point(m.x, ca.y) : new Point(ca.x, m.y));
			points.add(h ? new Point(m.x, cb.y) : new Point(cb.x, m.y));
		}
		points.add(StraightEdgeRouter.border(toOutline, cb, h ? new Point(ca.x, cb.y) : new Point(cb.x, ca.y)));
		return points;
	}
}
