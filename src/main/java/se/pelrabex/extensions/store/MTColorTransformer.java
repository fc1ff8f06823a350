/*
 * Recolours paints to one fixed colour; equality and hash follow that colour, so transformers with
 * equal colours are interchangeable as map keys.
 */
package se.pelrabex.extensions.store;

import java.awt.Color;
import java.awt.Paint;
import java.util.Objects;

/**
 * Maps the default paints of a drawable to one scheme colour, keeping each paint's alpha.
 */
public final class MTColorTransformer
{
	private final Color color;

	public MTColorTransformer(Color color)
	{
		this.color = Objects.requireNonNull(color);
	}

	public Color getColor()
	{
		return color;
	}

	public Paint transform(Paint paint)
	{
		// Only Color paints keep their own alpha; gradients and other paints take the scheme
		// colour's alpha, e.g. Color(255,0,0,128) with an opaque blue becomes (0,0,255,128).
		int alpha = paint instanceof Color ? ((Color) paint).getAlpha() : color.getAlpha();
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof MTColorTransformer && ((MTColorTransformer) o).color.equals(color);
	}

	@Override
	public int hashCode()
	{
		return color.hashCode();
	}
}
