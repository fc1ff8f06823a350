/*
 * Paints a small square with a down chevron just inside the bottom-right corner of each visible
 * symbol that has breakdowns, and opens the list of breakdown models when one is pressed. handle()
 * gives the same rectangle to painting, cursor and hit test, and null for symbols without
 * breakdowns, which vertexAt then skips.
 */
package se.pelrabex.mt.shell.modeling.impl.decorators;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.shell.modeling.impl.BreakdownsPopup;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingView;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Shows a handle at the bottom right of symbols that have breakdowns; clicking it lists the breakdown models, and
 * clicking one of them opens it.
 */
public class BreakdownDecorator extends ViewDecorator
{
	/**
	 * Handle side in model units; the handle sits 6 units in from the bottom and right edges.
	 */
	private static final int SIZE = 12;
	private final DefaultModelingController controller;
	private final DefaultModelingView view;

	public BreakdownDecorator(DefaultModelingController controller, DefaultModelingView view)
	{
		this.controller = controller;
		this.view = view;
	}

	private static Rectangle handle(MTCompleteVertex v)
	{
		Rectangle b = v.getBounds();
		// Bounds (100,50,80,40) give a handle at (162,72), since 100+80-12-6 = 162 and 50+40-12-6
		// = 72.
		return v.getSymbol().hasBreakdowns() ? new Rectangle(b.x + b.width - SIZE - 6, b.y + b.height - SIZE - 6, SIZE, SIZE) : null;
	}

	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public Cursor getCursor(Point p)
	{
		return vertexAt(controller.getModel().getVisibleVertices(), BreakdownDecorator::handle, p) != null ? HAND : null;
	}

	@Override
	public boolean mousePressed(Point p)
	{
		MTCompleteVertex v = vertexAt(controller.getModel().getVisibleVertices(), BreakdownDecorator::handle, p);
		if (v != null)
		{
			// The handle is converted to view coordinates so the popup opens just below its left
			// edge.
			Rectangle r = view.getViewRect(handle(v));
			view.showPopup(new BreakdownsPopup(controller.getShell(), new ArrayList<>(v.getSymbol().findBreakdownHeaders())), new Point(r.x, r.y + r.height));
		}
		return v != null;
	}

	@Override
	public void paint(Graphics2D g2)
	{
		g2.setStroke(new BasicStroke(1.5f));
		for (MTCompleteVertex v : controller.getModel().getVisibleVertices())
		{
			Rectangle r = handle(v);
			if (r != null)
			{
				g2.setColor(UIColorScheme.MAIN_COLOR_MEDIUM);
				g2.fillRect(r.x, r.y, r.width, r.height);
				g2.setColor(Color.WHITE);
				// The two white lines meet at the bottom centre, drawing a downward chevron.
				g2.drawLine(r.x + 3, r.y + 4, r.x + r.width / 2, r.y + r.height - 3);
				g2.drawLine(r.x + r.width / 2, r.y + r.height - 3, r.x + r.width - 3, r.y + 4);
			}
		}
	}
}
