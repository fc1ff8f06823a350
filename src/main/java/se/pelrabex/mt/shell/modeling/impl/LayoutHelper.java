package se.pelrabex.mt.shell.modeling.impl;

import java.awt.Rectangle;

import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.server.Direction;

/**
 * Geometric look-ups among the visible symbols of a page.
 */
public class LayoutHelper
{
	private final DefaultModelingModel model;

	public LayoutHelper(DefaultModelingModel model)
	{
		this.model = model;
	}

	/**
	 * The visible symbol nearest to the given one whose centre lies in the given direction of its centre (within 45 degrees
	 * of it), or null when there is none.
	 */
	public MTCompleteVertex getClosestVertex(MTCompleteVertex vertex, Direction direction)
	{
		Rectangle from = vertex.getBounds();
		double cx = from.getCenterX();
		double cy = from.getCenterY();
		MTCompleteVertex closest = null;
		double closestDistance = Double.MAX_VALUE;
		for (MTCompleteVertex other : model.getVisibleVertices())
		{
			if (other.equals(vertex))
			{
				continue;
			}
			Rectangle b = other.getBounds();
			double dx = b.getCenterX() - cx;
			double dy = b.getCenterY() - cy;
			boolean inDirection;
			// Screen y grows downward, so north means dy < 0. Each direction is a 90-degree wedge;
			// points on a diagonal belong to both sides, e.g. dx = 3, dy = -3 is both N and E. The
			// default covers W.
			switch (direction)
			{
				case N:
					inDirection = dy < 0 && Math.abs(dx) <= -dy;
					break;
				case S:
					inDirection = dy > 0 && Math.abs(dx) <= dy;
					break;
				case E:
					inDirection = dx > 0 && Math.abs(dy) <= dx;
					break;
				default:
					inDirection = dx < 0 && Math.abs(dy) <= -dx;
					break;
			}
			// Distance between centres, not edges; on a tie the symbol met first in
			// getVisibleVertices order is kept.
			double distance = Math.hypot(dx, dy);
			if (inDirection && distance < closestDistance)
			{
				closest = other;
				closestDistance = distance;
			}
		}
		return closest;
	}
}
