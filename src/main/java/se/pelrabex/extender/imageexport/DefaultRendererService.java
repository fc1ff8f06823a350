/*
 * Chooses a renderer by exact comparison with the requested target class, and for SVG also with
 * the MIME type; any other request gets null, which AbstractImageExporter turns into an
 * IllegalStateException.
 */
package se.pelrabex.extender.imageexport;

import java.awt.Graphics2D;

import javax.xml.stream.XMLStreamWriter;

import se.pelrabex.extensions.renderer.DrawableRenderer;
import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.renderer.RendererService;

/**
 * The program's renderer service: models and drawables onto a Graphics2D.
 */
public class DefaultRendererService implements RendererService
{
	@SuppressWarnings("unchecked")
	@Override
	public <T> ModelRenderer<T> createModelRenderer(String mimeType, Class<T> targetType)
	{
		// Any MIME type gets the Graphics2D renderer when the target is Graphics2D, so PNG and
		// other raster formats share it.
		if (Graphics2D.class.equals(targetType))
		{
			return (ModelRenderer<T>) new GraphicsModelRenderer();
		}
		// SVG needs both this exact MIME string and an XMLStreamWriter target; the unchecked casts
		// hold because T was matched to these classes first.
		if ("image/svg+xml".equals(mimeType) && XMLStreamWriter.class.equals(targetType))
		{
			return (ModelRenderer<T>) new SVGModelRenderer();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> DrawableRenderer<T> createDrawableRenderer(Class<T> targetType)
	{
		return Graphics2D.class.equals(targetType) ? (DrawableRenderer<T>) new GraphicsDrawableRenderer() : null;
	}
}
