package se.pelrabex.mt.proxy;

import galvovan.ApplicationProperties;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies the proxy of the application properties ("proxy.enabled", "proxy.host", "proxy.port") to the http and
 * https system properties.
 */
public final class ProxySetup
{
	private ProxySetup()
	{
	}

	/**
	 * Sets http(s).proxyHost and http(s).proxyPort when a proxy is enabled; otherwise leaves them as they are.
	 */
	public static void initialize()
	{
		// When the proxy is disabled nothing is done, and proxy system properties set earlier stay
		// in place.
		if (!ApplicationProperties.getBoolean("proxy.enabled", false))
		{
			return;
		}
		final String host = ApplicationProperties.getString("proxy.host", "").trim();
		final String port = ApplicationProperties.getString("proxy.port", "").trim();
		if (host.isEmpty())
		{
			Logger.getLogger(ProxySetup.class.getName()).warning("A proxy is enabled but has no host; none is used");
			return;
		}
		for (final String scheme : new String[] { "http", "https" })
		{
			System.setProperty(scheme + ".proxyHost", host);
			// An empty port leaves proxyPort unset, so the JDK default port for the scheme
			// applies.
			if (!port.isEmpty())
			{
				System.setProperty(scheme + ".proxyPort", port);
			}
		}
		Logger.getLogger(ProxySetup.class.getName()).log(Level.INFO, "Using the proxy {0}:{1}", new Object[] { host, port });
	}
}
