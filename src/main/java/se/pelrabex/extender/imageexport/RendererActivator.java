/*
 * Module activator for rendering: it registers the DefaultRendererService that the image exporters
 * look up, plus the straight and the orthogonal edge router as EdgeRouter services, all without
 * service properties.
 */
package se.pelrabex.extender.imageexport;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extender.router.OrthogonalEdgeRouter;
import se.pelrabex.extender.router.StraightEdgeRouter;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.router.EdgeRouter;

/**
 * Registers the renderer service and the two edge routers that ship with the program.
 */
public class RendererActivator implements BundleActivator
{
	@Override
	public void start(BundleContext context)
	{
		context.registerService(RendererService.class, new DefaultRendererService(), null);
		context.registerService(EdgeRouter.class, new StraightEdgeRouter(), null);
		context.registerService(EdgeRouter.class, new OrthogonalEdgeRouter(), null);
	}

	@Override
	public void stop(BundleContext context)
	{
	}
}
