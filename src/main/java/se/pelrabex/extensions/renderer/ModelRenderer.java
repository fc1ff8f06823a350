package se.pelrabex.extensions.renderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;

import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

/**
 * Renders a whole model onto a target of type T (a Graphics2D on screen, an XMLStreamWriter for SVG); configured through setters and named attributes.
 */
public interface ModelRenderer<T>
{
	void setModel(MTCompleteModel model);

	/**
	 * The visible layers (as held by the vertices); null renders all layers.
	 */
	void setLayers(Collection<?> layers);

	void setLanguages(List<MTLanguage> languages);

	void setDecorators(List<ModelDecorator> decorators);

	void setClip(Rectangle clip);

	void setBackgroundColor(Color color);

	void setColorScheme(MTColorScheme scheme);

	/**
	 * Named settings beyond the setters. Values are untyped, so readers must cast.
	 */
	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	/**
	 * Draws with whatever model, layers, clip and attributes were set beforehand.
	 */
	void render(T target);
}
