package se.pelrabex.mt.shell.modeling.impl.snap;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import se.pelrabex.extensions.store.MTCompleteVertex;

/**
 * Snaps moving bounds to the edges and centres of other symbols, or into the gap beside a symbol.
 */
public class SnapSupport
{
	/** Distance in model units within which the bounds snap. */
	public static final int THRESHOLD = 8;

	/** Space in model units between a symbol and the bounds snapped into the gap beside it. */
	public static final int GAP = 40;

	/** A location the moving bounds can snap to: a gap beside a symbol, or an x or y aligned with one. */
	public static class SnapAnchor
	{
		/** The side of the anchor symbol that the bounds lie on. */
		public enum Side
		{
			LEFT, RIGHT, TOP, BOTTOM
		}

		private final MTCompleteVertex vertex;
		private final Side side;
		private final Integer x;
		private final Integer y;
		private boolean snapped;

		SnapAnchor(MTCompleteVertex vertex, Side side, Integer x, Integer y)
		{
			this.vertex = vertex;
			this.side = side;
			this.x = x;
			this.y = y;
		}

		public MTCompleteVertex getVertex()
		{
			return vertex;
		}

		/** The side of a gap anchor, null for an alignment. */
		public Side getSide()
		{
			return side;
		}

		public boolean isGapAnchor()
		{
			return side != null;
		}

		public boolean isSnapped()
		{
			return snapped;
		}

		/** The x the bounds snap to, or null when the anchor aligns y only. */
		public Integer getX()
		{
			return x;
		}

		/** The y the bounds snap to, or null when the anchor aligns x only. */
		public Integer getY()
		{
			return y;
		}

		private int distance(Rectangle bounds)
		{
			// The larger of the two coordinate distances; an unset coordinate counts as 0. For
			// example, x 100 against 95 and y 50 against 53 give 5.
			return Math.max(x == null ? 0 : Math.abs(x - bounds.x), y == null ? 0 : Math.abs(y - bounds.y));
		}
	}

	private final Rectangle bounds;
	private final boolean gaps;
	private final List<SnapAnchor> anchors = new ArrayList<SnapAnchor>();

	SnapSupport(Rectangle bounds, boolean gaps)
	{
		this.bounds = bounds;
		this.gaps = gaps;
	}

	void addAnchors(MTCompleteVertex vertex)
	{
		Rectangle other = vertex.getBounds();
		// Anchors are top-left positions for the moving bounds, so centring subtracts half the
		// size difference. For example, other x 100, width 80 and moving width 40 give centreX
		// 120.
		int centreX = other.x + (other.width - bounds.width) / 2;
		int centreY = other.y + (other.height - bounds.height) / 2;
		anchors.add(new SnapAnchor(vertex, null, other.x, null));
		anchors.add(new SnapAnchor(vertex, null, centreX, null));
		// Right edges line up: other x 100, width 80 and moving width 40 give x 140.
		anchors.add(new SnapAnchor(vertex, null, other.x + other.width - bounds.width, null));
		anchors.add(new SnapAnchor(vertex, null, null, other.y));
		anchors.add(new SnapAnchor(vertex, null, null, centreY));
		anchors.add(new SnapAnchor(vertex, null, null, other.y + other.height - bounds.height));
		if (gaps)
		{
			// Gap anchors set both coordinates: GAP beyond that side, centred on the other axis.
			// LEFT and TOP also subtract the moving size.
			anchors.add(new SnapAnchor(vertex, SnapAnchor.Side.RIGHT, other.x + other.width + GAP, centreY));
			anchors.add(new SnapAnchor(vertex, SnapAnchor.Side.LEFT, other.x - GAP - bounds.width, centreY));
			anchors.add(new SnapAnchor(vertex, SnapAnchor.Side.BOTTOM, centreX, other.y + other.height + GAP));
			anchors.add(new SnapAnchor(vertex, SnapAnchor.Side.TOP, centreX, other.y - GAP - bounds.height));
		}
	}

	/** Moves the bounds onto the closest gap anchor, or else onto the closest x and y alignments, within the threshold. */
	public void snap()
	{
		anchors.forEach(a -> a.snapped = false);
		// A gap anchor in reach wins over alignments and fixes both x and y.
		SnapAnchor gap = closest(true, true);
		if (gap != null)
		{
			bounds.setLocation(gap.x, gap.y);
			gap.snapped = true;
			return;
		}
		SnapAnchor alignX = closest(false, true);
		SnapAnchor alignY = closest(false, false);
		if (alignX != null)
		{
			bounds.x = alignX.x;
		}
		if (alignY != null)
		{
			bounds.y = alignY.y;
		}
		for (SnapAnchor a : anchors)
		{
			// Every alignment at the chosen x or y is marked, so several symbols sharing it show
			// as snapped.
			a.snapped = !a.isGapAnchor() && (alignX != null && alignX.x.equals(a.x) || alignY != null && alignY.y.equals(a.y));
		}
	}

	/** The bounds being snapped. */
	public Rectangle getBounds()
	{
		return bounds;
	}

	public Collection<SnapAnchor> getSnapAnchors()
	{
		return Collections.unmodifiableList(anchors);
	}

	private SnapAnchor closest(boolean gap, boolean horizontal)
	{
		SnapAnchor best = null;
		for (SnapAnchor a : anchors)
		{
			// The gap search takes only gap anchors. The alignment search takes x-only anchors
			// when horizontal, else y-only ones.
			if (a.isGapAnchor() != gap || !gap && (a.x != null) != horizontal)
			{
				continue;
			}
			int d = a.distance(bounds);
			// Only a strictly closer anchor replaces the best, so on a tie the first one added
			// stays.
			if (d <= THRESHOLD && (best == null || d < best.distance(bounds)))
			{
				best = a;
			}
		}
		return best;
	}
}
