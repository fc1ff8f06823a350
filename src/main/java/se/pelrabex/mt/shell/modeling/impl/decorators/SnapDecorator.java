/*
 * Draws orange dashed guides for each anchor that the active snap support reports as snapped, and
 * is active only while at least one anchor is snapped.
 */
package se.pelrabex.mt.shell.modeling.impl.decorators;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import se.pelrabex.mt.shell.modeling.impl.snap.SnapManager;
import se.pelrabex.mt.shell.modeling.impl.snap.SnapSupport;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Paints the snap guides while a symbol is moved or placed: a dashed line along each edge or centre the bounds align
 * with, and a line to the symbol whose gap they snapped into.
 */
public class SnapDecorator extends ViewDecorator
{
	private final SnapManager snapManager;

	public SnapDecorator(SnapManager snapManager)
	{
		this.snapManager = snapManager;
	}

	@Override
	public boolean isActive()
	{
		return snapManager.getActiveSupport().map(s -> s.getSnapAnchors().stream().anyMatch(SnapSupport.SnapAnchor::isSnapped)).orElse(false);
	}

	@Override
	public void paint(Graphics2D g2)
	{
		SnapSupport support = snapManager.getActiveSupport().orElse(null);
		if (support == null)
		{
			return;
		}
		Rectangle b = support.getBounds();
		g2.setColor(UIColorScheme.BRAND_ORANGE);
		// Dash pattern of 4 units drawn, 3 units skipped.
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 3 }, 0));
		for (SnapSupport.SnapAnchor a : support.getSnapAnchors())
		{
			if (!a.isSnapped())
			{
				continue;
			}
			Rectangle o = a.getVertex().getBounds();
			if (a.isGapAnchor())
			{
				// A gap anchor gets a line between the centres of the two symbols.
				g2.drawLine((int) o.getCenterX(), (int) o.getCenterY(), (int) b.getCenterX(), (int) b.getCenterY());
			}
			else if (a.getX() != null)
			{
				// The anchor x is where the moving bounds snap. An x equal to o.x means the left
				// edges align, o.x+o.width-b.width means the right edges align, and anything else
				// the centres. With o at x 100 and 80 wide and b 60 wide, 100 draws at 100, 120 at
				// 180, and any other value at 140.
				int x = a.getX() == o.x ? o.x : a.getX() == o.x + o.width - b.width ? o.x + o.width : (int) o.getCenterX();
				// The vertical guide spans both rectangles, from the higher top to the lower
				// bottom.
				g2.drawLine(x, Math.min(o.y, b.y), x, Math.max(o.y + o.height, b.y + b.height));
			}
			else
			{
				// The same three cases along y, drawn as a horizontal guide across both
				// rectangles.
				int y = a.getY() == o.y ? o.y : a.getY() == o.y + o.height - b.height ? o.y + o.height : (int) o.getCenterY();
				g2.drawLine(Math.min(o.x, b.x), y, Math.max(o.x + o.width, b.x + b.width), y);
			}
		}
	}
}
