package se.pelrabex.extensions.drawable;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import se.pelrabex.extensions.store.MTLanguage;

/**
 * A figure made of indexed shapes (0 .. getShapeCount - 1), each filled, stroked or holding text, that a DrawableRenderer draws in given bounds.
 */
public interface Drawable
{
	String getId();

	/**
	 * Bounds are given so a paint can be fitted to the drawn size. Index runs 0 to getShapeCount -
	 * 1.
	 */
	Paint getPaint(PaintMode paintMode, int index, Rectangle bounds);

	boolean isPaintTransformable(PaintMode paintMode, int index);

	Shape getOutline(Rectangle bounds);

	/**
	 * The count can depend on the bounds, so read indices with the same bounds later passed to
	 * getShape.
	 */
	int getShapeCount(Rectangle bounds);

	Shape getShape(int index, Rectangle bounds);

	Stroke getStroke(int index);

	boolean isBorder(int index);

	boolean hasShadow();

	boolean isFillImage(int index);

	/**
	 * The language picks which translated image or text is returned.
	 */
	BufferedImage getFillImage(int index, MTLanguage language);

	boolean hasText(int index);

	String getText(int index, MTLanguage language);

	Font getTextFont(int index);

	TextDirection getTextDirection(int index);

	TextHorizontalAlign getTextHorizontalAlign(int index);

	TextVerticalAlign getTextVerticalAlign(int index);

	/**
	 * Hyphenation is on for every shape unless an implementation overrides this.
	 */
	default boolean useHyphenation(int index)
	{
		return true;
	}

	/**
	 * What a paint is asked for.
	 */
	enum PaintMode
	{
		FILL, STROKE, TEXT
	}

	/**
	 * The direction text runs in.
	 */
	enum TextDirection
	{
		HORIZONTAL, VERTICAL
	}

	/**
	 * Horizontal alignment of text in its shape.
	 */
	enum TextHorizontalAlign
	{
		LEFT, CENTER, RIGHT
	}

	/**
	 * Vertical alignment of text in its shape.
	 */
	enum TextVerticalAlign
	{
		TOP, MIDDLE, BOTTOM
	}
}
