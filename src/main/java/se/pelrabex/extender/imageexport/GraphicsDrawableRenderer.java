/*
 * Paints the shapes of a drawable in index order onto a Graphics2D. For each shape it paints the
 * image, then the fill, the outline and the text, so later layers cover earlier ones. Border
 * colour, border stroke and label colour from the caller override the drawable's own values.
 * drawText and wrap are package-level so that the Graphics2D and SVG model renderers break and
 * place label text the same way.
 */
package se.pelrabex.extender.imageexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.drawable.Drawable.PaintMode;
import se.pelrabex.extensions.drawable.Drawable.TextHorizontalAlign;
import se.pelrabex.extensions.drawable.Drawable.TextVerticalAlign;
import se.pelrabex.extensions.renderer.DrawableRenderer;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * Draws the shapes of a drawable onto a Graphics2D: fill images, fills, strokes (borders with the given colour and stroke) and text.
 */
public class GraphicsDrawableRenderer implements DrawableRenderer<Graphics2D>
{
	/**
	 * Fallback font for drawable text and for vertex and edge labels, in both the Graphics2D and
	 * the SVG renderer.
	 */
	static final Font DEFAULT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

	@Override
	public void render(Graphics2D g, MTCompleteVertex vertex, Drawable drawable, Rectangle bounds, MTLanguage language, MTColorTransformer transformer,
			Color borderColor, Stroke borderStroke, Color labelColor)
	{
		// Only paint and stroke are saved and put back at the end; the font that drawText sets
		// stays on g.
		Paint oldPaint = g.getPaint();
		Stroke oldStroke = g.getStroke();
		for (int i = 0; i < drawable.getShapeCount(bounds); i++)
		{
			Shape shape = drawable.getShape(i, bounds);
			if (shape == null)
			{
				continue;
			}
			// A fill image is stretched to the shape's bounding rectangle, and the fill and
			// outline are still painted over it.
			if (drawable.isFillImage(i))
			{
				BufferedImage image = drawable.getFillImage(i, language);
				if (image != null)
				{
					Rectangle r = shape.getBounds();
					g.drawImage(image, r.x, r.y, r.width, r.height, null);
				}
			}
			Paint fill = drawable.getPaint(PaintMode.FILL, i, bounds);
			if (fill != null)
			{
				// The colour transformer applies only to fills that the drawable marks as
				// transformable.
				g.setPaint(transformer != null && drawable.isPaintTransformable(PaintMode.FILL, i) ? transformer.transform(fill) : fill);
				g.fill(shape);
			}
			Paint stroke = drawable.getPaint(PaintMode.STROKE, i, bounds);
			if (stroke != null)
			{
				boolean border = drawable.isBorder(i);
				// The border overrides apply only to shapes the drawable flags as border, and only
				// when they have a stroke paint; when no stroke is found the current one stays,
				// which can be the one a previous shape set.
				g.setPaint(border && borderColor != null ? borderColor : stroke);
				Stroke s = border && borderStroke != null ? borderStroke : drawable.getStroke(i);
				if (s != null)
				{
					g.setStroke(s);
				}
				g.draw(shape);
			}
			if (drawable.hasText(i))
			{
				// The label colour argument beats the drawable's text paint, with black as the
				// last fallback; DEFAULT_FONT stands in when the drawable gives no font.
				Paint text = labelColor != null ? labelColor : drawable.getPaint(PaintMode.TEXT, i, bounds);
				Font font = drawable.getTextFont(i);
				drawText(g, drawable.getText(i, language), font != null ? font : DEFAULT_FONT, text != null ? text : Color.BLACK, shape.getBounds(),
					drawable.getTextHorizontalAlign(i), drawable.getTextVerticalAlign(i));
			}
		}
		g.setPaint(oldPaint);
		g.setStroke(oldStroke);
	}

	/**
	 * Draws the text wrapped at word breaks inside the box, aligned as given; lines that do not fit in the height are left out.
	 */
	static void drawText(Graphics2D g, String text, Font font, Paint paint, Rectangle box, TextHorizontalAlign h, TextVerticalAlign v)
	{
		// Null or empty text draws nothing and leaves the font and paint of g untouched.
		if (text == null || text.isEmpty())
		{
			return;
		}
		g.setFont(font);
		g.setPaint(paint);
		FontMetrics fm = g.getFontMetrics();
		List<String> lines = wrap(fm, text, box);
		int height = lines.size() * fm.getHeight();
		// The block height is the line count times the line height, and any value other than TOP
		// or BOTTOM centres it: a 40 px box with two 15 px lines starts at box.y + 5. A block
		// taller than the box starts above it.
		int y = v == TextVerticalAlign.TOP ? box.y : v == TextVerticalAlign.BOTTOM ? box.y + box.height - height : box.y + (box.height - height) / 2;
		for (int i = 0; i < lines.size(); i++)
		{
			String line = lines.get(i);
			int w = fm.stringWidth(line);
			// Each line is aligned on its own, so centred lines of different widths get different
			// x.
			int x = h == TextHorizontalAlign.LEFT ? box.x : h == TextHorizontalAlign.RIGHT ? box.x + box.width - w : box.x + (box.width - w) / 2;
			// drawString takes the baseline, so the ascent is added to the top of the line.
			g.drawString(line, x, y + fm.getAscent() + i * fm.getHeight());
		}
	}

	/**
	 * The lines of the text wrapped at word breaks to the box's width, as many as fit in its height (at least one).
	 */
	static List<String> wrap(FontMetrics fm, String text, Rectangle box)
	{
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n"))
		{
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" "))
			{
				// A line is only closed when it already holds a word, so a single word wider than
				// the box stays whole on its own line.
				if (line.length() > 0 && fm.stringWidth(line + " " + word) > box.width)
				{
					lines.add(line.toString());
					line.setLength(0);
				}
				line.append(line.length() > 0 ? " " : "").append(word);
			}
			// Each paragraph closes its last line, so two newlines in a row give an empty line.
			lines.add(line.toString());
		}
		// Keeps as many lines as whole line heights fit in the box, but at least one: a 30 px box
		// with 14 px lines keeps 2. The inner max(1, ...) keeps a zero line height from dividing
		// by zero.
		return lines.subList(0, Math.max(1, Math.min(lines.size(), box.height / Math.max(1, fm.getHeight()))));
	}
}
