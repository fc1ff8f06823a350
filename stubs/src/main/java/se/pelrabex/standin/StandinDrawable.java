/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * One plain figure (shape 0) filled and stroked in its bounds; it holds no text, the program draws the symbol's label itself.
 */
public class StandinDrawable implements Drawable
{
	/**
	 * The figures of the stand-in module, with their fill colour (null for the line) and stroke width.
	 */
	public enum Figure
	{
		RECTANGLE(new Color(220, 235, 250), 1f),
		ROUNDED_RECTANGLE(new Color(220, 235, 250), 1f),
		ELLIPSE(new Color(215, 240, 215), 1f),
		THICK_ELLIPSE(new Color(245, 215, 215), 3f),
		DIAMOND(new Color(255, 235, 200), 1f),
		LINE(null, 1f);

		private final Color fill;
		private final float width;

		Figure(Color fill, float width)
		{
			this.fill = fill;
			this.width = width;
		}
	}

	private final String id;
	private final Figure figure;

	public StandinDrawable(String id, Figure figure)
	{
		this.id = id;
		this.figure = figure;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public Paint getPaint(PaintMode paintMode, int index, Rectangle bounds)
	{
		switch (paintMode)
		{
			case FILL:
				return figure.fill;
			case STROKE:
				return Color.BLACK;
			default:
				return null;
		}
	}

	@Override
	public boolean isPaintTransformable(PaintMode paintMode, int index)
	{
		return paintMode == PaintMode.STROKE || (paintMode == PaintMode.FILL && figure.fill != null);
	}

	@Override
	public Shape getOutline(Rectangle bounds)
	{
		return getShape(0, bounds);
	}

	@Override
	public int getShapeCount(Rectangle bounds)
	{
		return 1;
	}

	@Override
	public Shape getShape(int index, Rectangle b)
	{
		switch (figure)
		{
			case ROUNDED_RECTANGLE:
				double arc = Math.min(16, Math.min(b.width, b.height));
				return new RoundRectangle2D.Double(b.x, b.y, b.width, b.height, arc, arc);
			case ELLIPSE:
			case THICK_ELLIPSE:
				return new Ellipse2D.Double(b.x, b.y, b.width, b.height);
			case DIAMOND:
				return new Polygon(new int[] { b.x + b.width / 2, b.x + b.width, b.x + b.width / 2, b.x },
					new int[] { b.y, b.y + b.height / 2, b.y + b.height, b.y + b.height / 2 }, 4);
			case LINE:
				return new Line2D.Double(b.x, b.y + b.height / 2.0, b.x + b.width, b.y + b.height / 2.0);
			default:
				return new Rectangle(b);
		}
	}

	@Override
	public Stroke getStroke(int index)
	{
		return new BasicStroke(figure.width);
	}

	@Override
	public boolean isBorder(int index)
	{
		return figure != Figure.LINE;
	}

	@Override
	public boolean hasShadow()
	{
		return false;
	}

	@Override
	public boolean isFillImage(int index)
	{
		return false;
	}

	@Override
	public BufferedImage getFillImage(int index, MTLanguage language)
	{
		return null;
	}

	@Override
	public boolean hasText(int index)
	{
		return false;
	}

	@Override
	public String getText(int index, MTLanguage language)
	{
		return null;
	}

	@Override
	public Font getTextFont(int index)
	{
		return null;
	}

	@Override
	public TextDirection getTextDirection(int index)
	{
		return TextDirection.HORIZONTAL;
	}

	@Override
	public TextHorizontalAlign getTextHorizontalAlign(int index)
	{
		return TextHorizontalAlign.CENTER;
	}

	@Override
	public TextVerticalAlign getTextVerticalAlign(int index)
	{
		return TextVerticalAlign.MIDDLE;
	}
}
