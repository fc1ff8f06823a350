package se.pelrabex.extensions.renderer;

/**
 * Creates renderers for a MIME type and target type; registered as a service.
 */
public interface RendererService
{
	/**
	 * Returns a model renderer for the MIME type onto targets of the type, or null when not supported.
	 */
	<T> ModelRenderer<T> createModelRenderer(String mimeType, Class<T> targetType);

	/**
	 * Returns a drawable renderer onto targets of the type, or null when not supported.
	 */
	<T> DrawableRenderer<T> createDrawableRenderer(Class<T> targetType);
}
