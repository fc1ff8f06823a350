package se.pelrabex.extender.imageexport;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTRepository;

/**
 * Base of the image exporters that render a model with a ModelRenderer onto a target of type T.
 */
public abstract class AbstractImageExporter<T> implements ModelImageExporter
{
	/**
	 * Creates and configures the renderer for one export from the export properties.
	 */
	protected abstract ModelRenderer<T> createRenderer(Map<String, Object> properties);

	/**
	 * Returns a model renderer of the renderer service for the MIME type and target type.
	 */
	protected ModelRenderer<T> createRenderer(String mimeType, Class<T> targetType)
	{
		// Both failures throw, so the renderer returned is never null.
		RendererService service = ExtensionFramework.getService(RendererService.class);
		if (service == null)
		{
			throw new IllegalStateException("No renderer service is registered");
		}
		ModelRenderer<T> renderer = service.createModelRenderer(mimeType, targetType);
		if (renderer == null)
		{
			throw new IllegalStateException("No renderer for " + mimeType + " onto " + targetType.getName());
		}
		return renderer;
	}

	/**
	 * Renders the whole model in the language onto the target, with the colour scheme of the open repository.
	 */
	protected void render(MTCompleteModel model, MTLanguage language, T target, Map<String, Object> properties) throws IOException
	{
		ModelRenderer<T> renderer = createRenderer(properties);
		renderer.setModel(model);
		// Null layers renders every layer. A null background leaves the target untouched, which is
		// why PNG export fills it white first.
		renderer.setLayers(null);
		renderer.setLanguages(Collections.singletonList(language));
		renderer.setBackgroundColor(null);
		// With no open repository the scheme is null, and the renderer uses the symbols' own
		// colours and its defaults.
		MTRepository repository = ExtensionFramework.getStore().getCurrentRepository();
		renderer.setColorScheme(repository == null ? null : repository.getCurrentColorScheme());
		renderer.render(target);
	}
}
