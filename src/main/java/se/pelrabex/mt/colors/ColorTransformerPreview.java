/*
 * Paints a preview of one symbol or edge. Callers either pass all the settings to show, or call
 * update, which reads them from the colour scheme given to the constructor. show only stores the
 * values and repaints; paintComponent draws a symbol scaled into the panel or, when no size is
 * known, a horizontal line, and then centres the name as a label.
 */
package se.pelrabex.mt.colors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.mt.gui._DrawableIcon;

/**
 * Draws a symbol variant or an edge type with the current settings of a colour scheme.
 */
public class ColorTransformerPreview extends JPanel
{
	private final MTColorScheme colorScheme;

	private Drawable drawable;

	private Dimension size;

	private MTColorTransformer transformer;

	private Color lineColor;

	private Stroke stroke;

	private Color labelColor;

	private String text;

	/**
	 * @param colorScheme
	 *            the scheme that update() reads, or null when the caller uses show() and showLine()
	 */
	public ColorTransformerPreview(final MTColorScheme colorScheme)
	{
		this.colorScheme = colorScheme;
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(300, 145));
	}

	public void update(final SymbolVariant variant)
	{
		// Needs the non-null scheme from the constructor; with a null scheme this call throws a
		// NullPointerException.
		show(_DrawableIcon.createDrawable(variant), variant.getDefaultSize(), colorScheme.getTransformer(variant), colorScheme.getBorderColor(variant),
				colorScheme.getBorderStroke(variant), colorScheme.getLabelColor(variant), variant.getName());
	}

	public void update(final EdgeType edgeType)
	{
		// The null size makes paintComponent draw the edge as a line instead of a symbol.
		show(_DrawableIcon.createDrawable(edgeType), null, null, colorScheme.getStrokeColor(edgeType), colorScheme.getStroke(edgeType),
				colorScheme.getLabelColor(edgeType), edgeType.getName());
	}

	/**
	 * Shows the drawable at its size (null for an edge, drawn as a line) with the given settings, null meaning the defaults.
	 */
	void show(final Drawable drawable, final Dimension size, final MTColorTransformer transformer, final Color lineColor, final Stroke stroke,
			final Color labelColor, final String text)
	{
		this.drawable = drawable;
		this.size = size;
		this.transformer = transformer;
		this.lineColor = lineColor;
		this.stroke = stroke;
		this.labelColor = labelColor;
		this.text = text;
		repaint();
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		super.paintComponent(g);
		if (drawable == null)
		{
			return;
		}
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A 10-pixel inset on every side; at the preferred 300 x 145 the box is 280 x 125.
		final Rectangle box = new Rectangle(10, 10, getWidth() - 20, getHeight() - 20);
		if (size != null)
		{
			// Shrinks the box to the symbol's size when it is smaller and never enlarges it: a 100
			// x 60 symbol in a 280 x 125 box gives grow(-90, -32), leaving a 100 x 61 box centred
			// in the panel.
			box.grow(Math.min(0, size.width - box.width) / 2, Math.min(0, size.height - box.height) / 2);
			final Rectangle bounds = _DrawableIcon.fit(size, box);
			_DrawableIcon.render(g2, drawable, bounds, transformer, lineColor, stroke);
			// The label is then centred on the symbol's drawn bounds instead of the whole panel.
			box.setBounds(bounds);
		}
		else
		{
			final Paint paint = drawable.getPaint(Drawable.PaintMode.STROKE, 0, box);
			// Colour falls back from the given line colour to the drawable's own stroke paint,
			// then to black.
			g2.setPaint(lineColor != null ? lineColor : paint != null ? paint : Color.BLACK);
			g2.setStroke(stroke != null ? stroke : drawable.getStroke(0) != null ? drawable.getStroke(0) : new BasicStroke(1f));
			// The line is inset a further 10 pixels at each end and runs through the vertical
			// middle of the box, at y = 10 + 125 / 2 = 72 at the preferred size.
			g2.drawLine(box.x + 10, box.y + box.height / 2, box.x + box.width - 10, box.y + box.height / 2);
			// Halving the height moves the centred label into the upper half, above the line.
			box.height /= 2;
		}
		g2.setColor(labelColor != null ? labelColor : Color.BLACK);
		// Centres the text horizontally, and vertically by placing the baseline half an ascent
		// below the middle of the box.
		g2.drawString(text, box.x + (box.width - g2.getFontMetrics().stringWidth(text)) / 2,
				box.y + (box.height + g2.getFontMetrics().getAscent()) / 2);
		// Drawing went to a copy, so the antialiasing hint and paint settings do not leak into the
		// Graphics Swing passed in.
		g2.dispose();
	}
}
