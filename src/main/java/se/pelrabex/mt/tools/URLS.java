package se.pelrabex.mt.tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Makes URLs, and provides the "icon:" scheme (found by ServiceLoader): "icon:t24/name.png" (also "o24", and
 * "t24/colour-params/name.png") is the class path resource /icons/24x24/name.png, "icon:model/24/TYPE" is
 * /icons/models/24x24/TYPE.png.
 */
public class URLS extends URLStreamHandlerProvider
{
	private static final String ICON_PROTOCOL = "icon";

	/**
	 * The URL of the spec; a malformed spec is an IllegalArgumentException.
	 */
	public static URL createURL(String spec)
	{
		try
		{
			// An "icon:" spec parses only while this provider is found; otherwise it fails here as
			// an unknown protocol.
			return new URL(spec);
		}
		catch (MalformedURLException ex)
		{
			throw new IllegalArgumentException(spec, ex);
		}
	}

	/**
	 * The size in pixels that an icon URL asks for, or -1 when the URL is no icon URL.
	 */
	public static int getIconSize(URL url)
	{
		final String[] segments = iconSegments(url);
		if (segments == null)
		{
			return -1;
		}
		// "icon:t24/a.png" has path "t24/a.png", which gives segments [t24, a.png] and size "24".
		// "icon:model/16/X" gives [model, 16, X] and size "16". A non-numeric size such as "tx"
		// gives -1.
		final String size = segments[0].equals("model") ? segments[1] : segments[0].substring(1);
		try
		{
			return Integer.parseInt(size);
		}
		catch (NumberFormatException ex)
		{
			return -1;
		}
	}

	/**
	 * The class path resource of an icon URL, or null when the URL is no icon URL.
	 */
	public static String getIconResource(URL url)
	{
		final String[] segments = iconSegments(url);
		// A negative size also covers null segments, so the array is non-null below.
		final int size = getIconSize(url);
		if (size < 0)
		{
			return null;
		}
		// Only the last segment names the file: "t24/colour-params/a.png" maps to
		// /icons/24x24/a.png.
		final String file = segments[segments.length - 1];
		if (segments[0].equals("model"))
		{
			// "icon:model/16/X" maps to /icons/models/16x16/X.png.
			return "/icons/models/" + size + "x" + size + "/" + file + ".png";
		}
		return "/icons/" + size + "x" + size + "/" + file;
	}

	private static String[] iconSegments(URL url)
	{
		if (url == null || !ICON_PROTOCOL.equals(url.getProtocol()))
		{
			return null;
		}
		final String[] segments = url.getPath().split("/");
		// The first segment needs a prefix character plus digits. "model" needs three segments:
		// the word, the size and the type.
		if (segments.length < 2 || segments[0].length() < 2 || (segments[0].equals("model") && segments.length < 3))
		{
			return null;
		}
		return segments;
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		if (!ICON_PROTOCOL.equals(protocol))
		{
			// Returning null lets the JDK handle other protocols itself.
			return null;
		}
		return new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL u) throws IOException
			{
				final String resource = getIconResource(u);
				final URL target = resource == null ? null : URLS.class.getResource(resource);
				if (target == null)
				{
					// A missing icon fails when the URL is opened, not when it is created.
					throw new FileNotFoundException(u.toExternalForm());
				}
				return target.openConnection();
			}
		};
	}
}
