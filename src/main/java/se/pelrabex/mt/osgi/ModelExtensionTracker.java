package se.pelrabex.mt.osgi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.ui.Shell;

/**
 * Tracks the ModelExtension services from the moment it is created and hands them, highest ranking first, to the
 * registered shell on the event dispatch thread.
 */
public class ModelExtensionTracker extends ServiceTracker<ModelExtension, ModelExtension>
{
	/**
	 * Creates and opens the tracker; the shell must already be registered as a service.
	 * 
	 * @param langBundle
	 *            the language bundle of the shell
	 */
	public ModelExtensionTracker(final BundleContext context, final ResourceBundle langBundle)
	{
		super(context, ModelExtension.class, null);
		open();
	}

	@Override
	public ModelExtension addingService(final ServiceReference<ModelExtension> reference)
	{
		final ModelExtension extension = super.addingService(reference);
		deliver();
		return extension;
	}

	@Override
	public void modifiedService(final ServiceReference<ModelExtension> reference, final ModelExtension service)
	{
		deliver();
	}

	@Override
	public void removedService(final ServiceReference<ModelExtension> reference, final ModelExtension service)
	{
		super.removedService(reference, service);
		deliver();
	}

	/**
	 * Passes the tracked extensions to the shell later on the EDT, when the tracker's state includes the change.
	 */
	private void deliver()
	{
		SwingUtilities.invokeLater(() -> {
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
					((ShellImpl) shell).setModelExtensions(extensions());
				}
			}
			finally
			{
				context.ungetService(ref);
			}
		});
	}

	private ModelExtension[] extensions()
	{
		final ServiceReference<ModelExtension>[] refs = getServiceReferences();
		final List<ModelExtension> result = new ArrayList<>();
		if (refs != null)
		{
			Arrays.sort(refs, Collections.reverseOrder());
			for (final ServiceReference<ModelExtension> ref : refs)
			{
				final ModelExtension extension = getService(ref);
				if (extension != null)
				{
					result.add(extension);
				}
			}
		}
		return result.toArray(new ModelExtension[0]);
	}
}
