/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.type.ModelExtension;

/**
 * Registers the stand-in module's ModelExtension and DrawableFactory; found by ServiceLoader and started with the ExtensionFramework.
 */
public class StandinActivator implements BundleActivator
{
	private ServiceRegistration<ModelExtension> extension;
	private ServiceRegistration<DrawableFactory> drawables;

	@Override
	public void start(BundleContext context)
	{
		extension = context.registerService(ModelExtension.class, new StandinExtension(), null);
		drawables = context.registerService(DrawableFactory.class, new StandinDrawableFactory(), null);
	}

	@Override
	public void stop(BundleContext context)
	{
		if (drawables != null)
		{
			drawables.unregister();
			drawables = null;
		}
		if (extension != null)
		{
			extension.unregister();
			extension = null;
		}
	}
}
