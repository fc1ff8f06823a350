package se.pelrabex.extensions.store.local;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.activation.DemoActivation;
import se.pelrabex.extensions.repoconfig.RepositoryConfiguration;

/**
 * Registers the store's services (the demo licence and the repository configuration) when the framework starts.
 */
public class LocalStoreActivator implements BundleActivator
{
	@Override
	public void start(BundleContext context)
	{
		context.registerService(Activation.class, new DemoActivation(), null);
		context.registerService(RepositoryConfiguration.class, new LocalRepositoryConfiguration(), null);
	}

	@Override
	public void stop(BundleContext context)
	{
	}
}
