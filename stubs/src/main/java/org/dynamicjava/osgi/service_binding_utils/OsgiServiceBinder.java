/*
 * Stand-in for the library org.dynamicjava.osgi.service_binding_utils (no registry serves it): replaces its
 * OsgiServiceBinder with a small binder on top of org.osgi.util.tracker.ServiceTracker that calls a target's
 * method, by name, with all matching services whenever they change.
 */
package org.dynamicjava.osgi.service_binding_utils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Binds services to a target: calls the named one-parameter method (taking an array, a List, a Set or a Collection)
 * with the matching services, highest ranked first, once on binding and again whenever they change.
 */
public class OsgiServiceBinder
{
	private static final Logger LOGGER = Logger.getLogger(OsgiServiceBinder.class.getName());

	private final BundleContext context;
	private final List<Binding> bindings = new ArrayList<>();

	public OsgiServiceBinder(BundleContext context)
	{
		this.context = context;
	}

	public void bind(Object target, String methodName, ServiceFilter filter)
	{
		Method method = findMethod(target.getClass(), methodName);
		Binding binding = new Binding(target, method);
		ServiceTracker<Object, Object> tracker;
		try
		{
			tracker = new ServiceTracker<Object, Object>(context, context.createFilter(filter.getLdapFilter()), null)
			{
				@Override
				public Object addingService(ServiceReference<Object> reference)
				{
					Object service = super.addingService(reference);
					binding.changed(reference, service);
					return service;
				}

				@Override
				public void modifiedService(ServiceReference<Object> reference, Object service)
				{
					binding.changed(reference, service);
				}

				@Override
				public void removedService(ServiceReference<Object> reference, Object service)
				{
					binding.changed(reference, null);
					super.removedService(reference, service);
				}
			};
		}
		catch (InvalidSyntaxException ex)
		{
			throw new IllegalArgumentException("Invalid service filter " + filter, ex);
		}
		binding.open(tracker);
		bindings.add(binding);
	}

	/**
	 * Releases every binding made by this binder: its targets are called no more.
	 */
	public void unbind()
	{
		for (Binding binding : bindings)
		{
			binding.close();
		}
		bindings.clear();
	}

	private static Method findMethod(Class<?> type, String name)
	{
		for (Method method : type.getMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == 1)
			{
				Class<?> param = method.getParameterTypes()[0];
				if (param.isArray() || param.isAssignableFrom(ArrayList.class) || param.isAssignableFrom(LinkedHashSet.class))
				{
					return method;
				}
			}
		}
		throw new IllegalArgumentException("No public method " + name + "(array or Collection) in " + type.getName());
	}

	/**
	 * One bound method and the services it is called with.
	 */
	private static final class Binding
	{
		private final Object target;
		private final Method method;
		private final Map<ServiceReference<Object>, Object> services = new HashMap<>();
		private ServiceTracker<Object, Object> tracker;
		private boolean open;

		Binding(Object target, Method method)
		{
			this.target = target;
			this.method = method;
		}

		synchronized void open(ServiceTracker<Object, Object> tracker)
		{
			this.tracker = tracker;
			tracker.open();
			open = true;
			invoke();
		}

		void close()
		{
			synchronized (this)
			{
				open = false;
			}
			tracker.close();
		}

		/**
		 * Records the service of the reference (null when it goes away) and calls the method once the binding is open.
		 */
		synchronized void changed(ServiceReference<Object> reference, Object service)
		{
			if (service == null)
			{
				services.remove(reference);
			}
			else
			{
				services.put(reference, service);
			}
			if (open)
			{
				invoke();
			}
		}

		private void invoke()
		{
			List<ServiceReference<Object>> sorted = new ArrayList<>(services.keySet());
			sorted.sort(Collections.reverseOrder());
			List<Object> list = new ArrayList<>();
			for (ServiceReference<Object> reference : sorted)
			{
				list.add(services.get(reference));
			}
			try
			{
				method.invoke(target, toArgument(method.getParameterTypes()[0], list));
			}
			catch (IllegalAccessException | InvocationTargetException ex)
			{
				LOGGER.log(Level.SEVERE, "Could not bind services to " + method, ex);
			}
		}

		private static Object toArgument(Class<?> type, List<Object> services)
		{
			if (type.isArray())
			{
				Class<?> component = type.getComponentType();
				List<Object> matching = new ArrayList<>();
				for (Object service : services)
				{
					if (component.isInstance(service))
					{
						matching.add(service);
					}
				}
				Object array = Array.newInstance(component, matching.size());
				for (int i = 0; i < matching.size(); i++)
				{
					Array.set(array, i, matching.get(i));
				}
				return array;
			}
			if (type.isAssignableFrom(ArrayList.class))
			{
				return services;
			}
			return new LinkedHashSet<>(services);
		}
	}
}
