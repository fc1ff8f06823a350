package se.pelrabex.mt.osgi;

import java.util.ResourceBundle;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.ui.Shell;

/**
 * Tracks the ModelExtension services from the moment it is created and hands them, highest ranking first, to the
 * registered shell on the event dispatch thread.
 */
public class ModelExtensionTracker
{
	/**
	 * Creates and opens the tracker; the shell must already be registered as a service.
	 */
	public ModelExtensionTracker(final BundleContext context, final ResourceBundle langBundle)
	{
		// ShellInjector gets a null shell because only track() is used, and track() touches just
		// the context.
		new ShellInjector(context, null).track(ModelExtension.class, extensions -> {
			// The shell is looked up on every delivery; while none is registered, the update is
			// dropped.
			final ServiceReference<Shell> ref = context.getServiceReference(Shell.class);
			if (ref == null)
			{
				return;
			}
			final Shell shell = context.getService(ref);
			try
			{
				if (shell instanceof ShellImpl)
				{
					((ShellImpl) shell).setModelExtensions(extensions.toArray(new ModelExtension[0]));
				}
			}
			finally
			{
				// In finally, so every getService is balanced even when the setter throws.
				context.ungetService(ref);
			}
		});
	}
}
