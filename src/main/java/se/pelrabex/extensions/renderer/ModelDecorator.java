/*
 * Describes a decoration layer identified by a UUID that supplies drawables for edges and
 * vertices, with optional click and hover behaviour.
 */
package se.pelrabex.extensions.renderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.type.ModelType;

/**
 * A decoration layer that the model renderer draws over vertices and edges; registered as a service.
 */
public interface ModelDecorator
{
	UUID getUUID();

	String getName();

	Icon getIcon();

	boolean isHideable();

	Drawable getDrawable(MTCompleteEdge edge);

	Drawable getDrawable(MTCompleteVertex vertex);

	/**
	 * By default the decorator applies to every model type.
	 */
	default boolean isEnabled(ModelType type)
	{
		return true;
	}

	/**
	 * Null click bounds, a null hover drawable and a no-op onClick by default give a decorator
	 * without interaction.
	 */
	default Rectangle getClickBounds(MTCompleteVertex vertex)
	{
		return null;
	}

	default Drawable getHoverDrawable(MTCompleteVertex vertex, Point point)
	{
		return null;
	}

	default void onClick(MTCompleteVertex vertex, JComponent invoker, Point point)
	{
	}
}
