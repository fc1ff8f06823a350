/*
 * Shows an info box once the pointer has rested on one symbol for 700 ms. mouseMoved tracks the
 * symbol under the pointer as the candidate and restarts the one-shot timer whenever it changes;
 * the timer copies the candidate into shown and repaints, and paint draws the box for shown to the
 * right of the symbol. The box stays only while the pointer remains inside that symbol.
 */
package se.pelrabex.mt.shell.modeling.impl.decorators;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;
import javax.swing.UIManager;

import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.ui.UIUtil;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * When the mouse rests on a symbol, shows beside it its type, prefix and attributes.
 */
public class InfoDecorator extends ViewDecorator
{
	private static final int MAX_ATTRIBUTES = 5;
	private final DefaultModelingController controller;
	private final Timer timer;
	/**
	 * Symbol under the pointer, waiting for the timer; shown is the one whose box is drawn, or
	 * null.
	 */
	private MTCompleteVertex candidate;
	private MTCompleteVertex shown;

	public InfoDecorator(DefaultModelingController controller)
	{
		this.controller = controller;
		timer = new Timer(700, e ->
		{
			shown = candidate;
			controller.getViewComponent().repaint();
		});
		timer.setRepeats(false);
	}

	@Override
	public boolean isActive()
	{
		Point p = UIUtil.getMousePosition(controller.getViewComponent());
		double scale = controller.getZoom() / 100.0;
		// The mouse position is in view pixels and is divided by zoom/100 to reach model units: at
		// zoom 200, a pointer at (300,100) tests the point (150,50).
		return shown != null && p != null && shown.getBounds().contains(p.x / scale, p.y / scale);
	}

	@Override
	public void mouseMoved(Point p)
	{
		MTCompleteVertex v = controller.getModel().getVertex(p, false, Collections.<MTCompleteVertex>emptyList());
		// Moving within the same symbol leaves the timer running, so the box appears after 700 ms
		// without leaving the symbol.
		if (v != candidate)
		{
			candidate = v;
			shown = null;
			if (v == null)
			{
				timer.stop();
			}
			else
			{
				timer.restart();
			}
		}
	}

	@Override
	public void stopHover()
	{
		timer.stop();
		candidate = null;
		shown = null;
	}

	@Override
	public void paint(Graphics2D g2)
	{
		List<String> lines = new ArrayList<String>();
		// paint relies on isActive having returned true, which needs shown to be set.
		lines.add(shown.getType().getName());
		if (shown.getSymbol().getPrefix() != null && !shown.getSymbol().getPrefix().isBlank())
		{
			lines.add(shown.getSymbol().getPrefix());
		}
		for (Map.Entry<String, String> a : shown.getSymbol().getAttributes().entrySet())
		{
			// Caps the box at seven lines: with a prefix that leaves five attribute lines, without
			// one it leaves six.
			if (lines.size() < MAX_ATTRIBUTES + 2)
			{
				lines.add(a.getKey() + ": " + a.getValue());
			}
		}
		g2.setFont(UIManager.getFont("Label.font"));
		FontMetrics fm = g2.getFontMetrics();
		int w = lines.stream().mapToInt(fm::stringWidth).max().orElse(0) + 12;
		Rectangle b = shown.getBounds();
		// The box starts 22 units right of the symbol. Its width is the widest line plus 6 units
		// of padding on each side, and its height is one font line per entry plus 8 units.
		Rectangle box = new Rectangle(b.x + b.width + 22, b.y, w, lines.size() * fm.getHeight() + 8);
		g2.setColor(UIColorScheme.PELRABEX_TOOLTIP_BACKGROUND);
		g2.fill(box);
		g2.setColor(UIColorScheme.PELRABEX_TOOLTIP_BORDER_COLOR);
		g2.draw(box);
		g2.setColor(UIColorScheme.PELRABEX_TEXT_COLOR);
		for (int i = 0; i < lines.size(); i++)
		{
			g2.drawString(lines.get(i), box.x + 6, box.y + 4 + fm.getAscent() + i * fm.getHeight());
		}
	}
}
