/*
 * Module activator found by the extension framework's ServiceLoader scan; it registers the SVG and
 * PNG exporters as ModelImageExporter services, with no service properties.
 */
package se.pelrabex.extender.imageexport;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.imageexport.ModelImageExporter;

/**
 * Registers the image exporters: SVG and PNG.
 */
public class ImageExportActivator implements BundleActivator
{
	@Override
	public void start(BundleContext context)
	{
		context.registerService(ModelImageExporter.class, new SVGImageExporter(), null);
		context.registerService(ModelImageExporter.class, new PNGImageExporter(), null);
	}

	@Override
	public void stop(BundleContext context)
	{
	}
}
