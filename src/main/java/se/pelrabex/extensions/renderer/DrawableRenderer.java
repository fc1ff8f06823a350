package se.pelrabex.extensions.renderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * Renders one drawable onto a target of type T.
 */
public interface DrawableRenderer<T>
{
	/**
	 * Renders the drawable in the bounds; vertex (the owner), transformer, border colour and stroke and label colour may be null.
	 */
	void render(T target, MTCompleteVertex vertex, Drawable drawable, Rectangle bounds, MTLanguage language, MTColorTransformer transformer, Color borderColor, Stroke borderStroke, Color labelColor);
}
