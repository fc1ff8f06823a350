/*
 * Stand-in for the library org.dynamicjava.osgi.service_binding_utils (no registry serves it): replaces its
 * ServiceFilter with the one factory the program calls, a filter on the interface a service is registered under.
 */
package org.dynamicjava.osgi.service_binding_utils;

/**
 * Selects the services that an OsgiServiceBinder binds, as an LDAP filter.
 */
public final class ServiceFilter
{
	private final String ldapFilter;

	private ServiceFilter(String ldapFilter)
	{
		this.ldapFilter = ldapFilter;
	}

	/**
	 * Selects the services registered under the interface name.
	 */
	public static ServiceFilter forInterface(String interfaceName)
	{
		return new ServiceFilter("(objectClass=" + interfaceName + ")");
	}

	String getLdapFilter()
	{
		return ldapFilter;
	}

	@Override
	public String toString()
	{
		return ldapFilter;
	}
}
