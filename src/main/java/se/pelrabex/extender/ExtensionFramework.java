package se.pelrabex.extender;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.local.LocalStore;

/**
 * Static facade over the one embedded OSGi framework (Apache Felix) that holds the program's services and the modules' services.
 * All code runs on the class path and registers through the system bundle's context; modules are the
 * BundleActivators that ServiceLoader finds, started and stopped with the framework.
 */
public final class ExtensionFramework
{
	private static final Logger LOGGER = Logger.getLogger(ExtensionFramework.class.getName());

	/**
	 * Volatile so getContext can read it without the lock. It is set only once the framework has
	 * started, and back to null in stop.
	 */
	private static volatile Felix felix;
	private static File storage;
	private static final List<BundleActivator> modules = new ArrayList<>();
	private static MTStore store;
	/**
	 * Keeps a restart after stop from adding a second shutdown hook.
	 */
	private static boolean shutdownHook;

	private ExtensionFramework()
	{
	}

	/**
	 * Starts the framework and the modules; does nothing when it runs already.
	 */
	public static synchronized void start()
	{
		if (felix != null)
		{
			return;
		}
		try
		{
			storage = Files.createTempDirectory("galvovan-osgi").toFile();
			Map<String, Object> config = new HashMap<>();
			// Keeps Felix from installing its URL handler factories into the JVM.
			config.put("felix.service.urlhandlers", "false");
			config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
			// Wipes the storage directory on first init, so nothing from an earlier run is reused.
			config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			Felix framework = new Felix(config);
			framework.init();
			framework.start();
			// Assigned only after init and start succeed, so a failed start leaves felix null and
			// a later call tries again.
			felix = framework;
			if (!shutdownHook)
			{
				Runtime.getRuntime().addShutdownHook(new Thread(ExtensionFramework::stop, "ExtensionFramework shutdown"));
				shutdownHook = true;
			}
		}
		catch (IOException | BundleException ex)
		{
			throw new IllegalStateException("Could not start the extension framework", ex);
		}
		BundleContext context = felix.getBundleContext();
		// Modules come from the class path's ServiceLoader entries, not from installed bundles,
		// and all of them share the system bundle's context.
		Iterator<BundleActivator> it = ServiceLoader.load(BundleActivator.class, ExtensionFramework.class.getClassLoader()).iterator();
		while (true)
		{
			// hasNext and next are inside the try because both can throw ServiceConfigurationError
			// for a bad provider entry. A module that fails to load or start is logged, and the
			// rest still start.
			try
			{
				if (!it.hasNext())
				{
					break;
				}
				BundleActivator module = it.next();
				module.start(context);
				// Only modules whose start returned are kept, so stop is called only on those.
				modules.add(module);
			}
			catch (Exception | LinkageError | ServiceConfigurationError ex)
			{
				LOGGER.log(Level.SEVERE, "Could not start a module", ex);
			}
		}
	}

	/**
	 * Stops the modules (in reverse order) and the framework; the framework's event thread keeps the JVM alive until then.
	 */
	public static synchronized void stop()
	{
		Felix framework = felix;
		if (framework == null)
		{
			return;
		}
		BundleContext context = framework.getBundleContext();
		// Reverse of start order, so each module stops before the ones started ahead of it.
		for (int i = modules.size() - 1; i >= 0; i--)
		{
			try
			{
				modules.get(i).stop(context);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Could not stop module " + modules.get(i).getClass().getName(), ex);
			}
		}
		modules.clear();
		try
		{
			framework.stop();
			// Waits at most 10 seconds for the framework to stop.
			framework.waitForStop(10000);
		}
		catch (BundleException ex)
		{
			LOGGER.log(Level.WARNING, "Could not stop the extension framework", ex);
		}
		catch (InterruptedException ex)
		{
			// Keeps the interrupt status for the caller. The cleanup below still runs.
			Thread.currentThread().interrupt();
		}
		felix = null;
		delete(storage);
	}

	/**
	 * Returns the system bundle's context, starting the framework when it does not run.
	 */
	public static BundleContext getContext()
	{
		// Unlocked fast path. start is synchronized and checks again, so two racing callers start
		// the framework only once.
		Felix framework = felix;
		if (framework == null)
		{
			start();
			framework = felix;
		}
		return framework.getBundleContext();
	}

	/**
	 * Returns the store of local repositories, created on first use.
	 */
	public static synchronized MTStore getStore()
	{
		if (store == null)
		{
			store = new LocalStore();
		}
		return store;
	}

	/**
	 * Returns the highest ranked service of the type, or null when there is none.
	 */
	public static <T> T getService(Class<T> type)
	{
		BundleContext context = getContext();
		ServiceReference<T> reference = context.getServiceReference(type);
		return reference == null ? null : context.getService(reference);
	}

	/**
	 * Returns the services of the type, highest ranked first.
	 */
	public static <T> List<T> getServices(Class<T> type)
	{
		BundleContext context = getContext();
		List<ServiceReference<T>> references;
		try
		{
			// Copied because the list is sorted below.
			references = new ArrayList<>(context.getServiceReferences(type, null));
		}
		catch (InvalidSyntaxException ex)
		{
			throw new IllegalStateException(ex);
		}
		// ServiceReference orders by ranking, then by lower service id. Reversed, the highest
		// ranking comes first and, on equal ranking, the earliest registered.
		references.sort(Collections.reverseOrder());
		List<T> result = new ArrayList<>();
		for (ServiceReference<T> reference : references)
		{
			// Null when the service went away after the lookup; such services are skipped.
			T service = context.getService(reference);
			if (service != null)
			{
				result.add(service);
			}
		}
		return result;
	}

	public static ServiceRegistration<?> registerService(String className, Object service, Dictionary<String, ?> properties)
	{
		return getContext().registerService(className, service, properties);
	}

	/**
	 * Returns an unopened tracker of the services registered under the class name.
	 */
	public static ServiceTracker<Object, Object> createServiceTracker(String className)
	{
		return new ServiceTracker<>(getContext(), className, null);
	}

	/**
	 * Returns the service registered under the class name with the property component.name equal to the component name
	 * (and matching the LDAP filter when not null), waiting up to the timeout for it; empty when none came.
	 */
	public static Optional<Object> waitForServices(String className, String componentName, String filter, long timeoutMillis)
	{
		BundleContext context = getContext();
		// Example: class "a.B", component "c(1)" and filter null give
		// "(&(objectClass=a.B)(component.name=c\(1\)))". The filter is appended unescaped, so it
		// must be a whole parenthesised filter.
		String ldap = "(&(" + Constants.OBJECTCLASS + "=" + escape(className) + ")(component.name=" + escape(componentName) + ")"
				+ (filter == null ? "" : filter) + ")";
		ServiceTracker<Object, Object> tracker;
		try
		{
			tracker = new ServiceTracker<>(context, context.createFilter(ldap), null);
		}
		catch (InvalidSyntaxException ex)
		{
			throw new IllegalArgumentException("Invalid filter: " + filter, ex);
		}
		tracker.open();
		try
		{
			return Optional.ofNullable(tracker.waitForService(timeoutMillis));
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			return Optional.empty();
		}
		finally
		{
			// Closes the tracker on every path, including timeout and interrupt.
			tracker.close();
		}
	}

	/**
	 * Escapes the characters that are special in an LDAP filter value: "a*b" becomes "a\*b".
	 */
	private static String escape(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray())
		{
			if (c == '\\' || c == '*' || c == '(' || c == ')')
			{
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static void delete(File file)
	{
		// Null when the file is not a directory or cannot be listed.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		// A file that is left behind is only logged, at FINE.
		if (!file.delete() && file.exists())
		{
			LOGGER.log(Level.FINE, "Could not delete {0}", file);
		}
	}
}
