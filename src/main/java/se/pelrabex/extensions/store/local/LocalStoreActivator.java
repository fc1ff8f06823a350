package se.pelrabex.extensions.store.local;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.activation.DemoActivation;
import se.pelrabex.extensions.repoconfig.RepositoryConfiguration;
import se.pelrabex.extensions.ui.SQLEditor;

/**
 * Registers the store's services (the demo licence, the repository configuration and the SQL editor) when the framework starts.
 */
public class LocalStoreActivator implements BundleActivator
{
	@Override
	public void start(BundleContext context)
	{
		// Registered without properties. The demo licence here is also what
		// LocalWorkspace.activation() falls back to when no Activation service is found.
		context.registerService(Activation.class, new DemoActivation(), null);
		context.registerService(RepositoryConfiguration.class, new LocalRepositoryConfiguration(), null);
		context.registerService(SQLEditor.class, new LocalSQLEditor(), null);
	}

	/**
	 * Nothing is unregistered here because the framework withdraws a bundle's services when the
	 * bundle stops.
	 */
	@Override
	public void stop(BundleContext context)
	{
	}
}
