package se.pelrabex.mt.ui.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import se.pelrabex.mt.tools.URLS;

/**
 * An icon that paints the sharpest of its images (an "@2x" image next to a PNG is used on high-resolution
 * screens); when the image is missing it paints nothing, in the size that its URL asks for (16 pixels by default).
 */
public class HiDpiIcon implements Icon
{
	private static final int DEFAULT_SIZE = 16;

	/**
	 * Keyed by the URL's text; a failed read is stored as empty, so it is not tried again, and
	 * images are shared between icons.
	 */
	private static final Map<String, Optional<BufferedImage>> CACHE = new ConcurrentHashMap<>();

	private final Image image;

	private final int width;

	private final int height;

	public HiDpiIcon(URL url)
	{
		this(load(url));
	}

	/**
	 * An icon of the images of one picture in several resolutions; the first is painted in its own size.
	 */
	public HiDpiIcon(Image[] images)
	{
		// The size comes from the first image, before sorting, so callers must pass the base
		// resolution first; the array must not be empty.
		width = images[0].getWidth(null);
		height = images[0].getHeight(null);
		if (images.length == 1)
		{
			image = images[0];
		}
		else
		{
			final Image[] sorted = images.clone();
			// Sorted by width so the smallest comes first, which BaseMultiResolutionImage takes as
			// its base image.
			Arrays.sort(sorted, Comparator.comparingInt(i -> i.getWidth(null)));
			image = new BaseMultiResolutionImage(sorted);
		}
	}

	/**
	 * The picture, in the icon's size (a multi-resolution image when there are several).
	 */
	public Image getImage()
	{
		return image;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// Drawn at the icon's size, so on a scaled screen the larger variant can be picked.
		g.drawImage(image, x, y, width, height, null);
	}

	@Override
	public int getIconWidth()
	{
		return width;
	}

	@Override
	public int getIconHeight()
	{
		return height;
	}

	private static Image[] load(URL url)
	{
		final Optional<BufferedImage> base = read(url);
		if (!base.isPresent())
		{
			// A blank transparent square keeps the layout in size when the image cannot be read: a
			// positive size from URLS.getIconSize, else 16.
			final int size = URLS.getIconSize(url) > 0 ? URLS.getIconSize(url) : DEFAULT_SIZE;
			return new Image[] { new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB) };
		}
		// read(null) gives empty, so a URL that is not a PNG yields only the base image.
		final Optional<BufferedImage> doubled = read(doubled(url));
		return doubled.isPresent() ? new Image[] { base.get(), doubled.get() } : new Image[] { base.get() };
	}

	private static Optional<BufferedImage> read(URL url)
	{
		if (url == null)
		{
			return Optional.empty();
		}
		return CACHE.computeIfAbsent(url.toExternalForm(), key ->
		{
			try
			{
				return Optional.ofNullable(ImageIO.read(url));
			}
			catch (IOException ex)
			{
				return Optional.empty();
			}
		});
	}

	/**
	 * The URL of the "@2x" image next to a PNG image, or null.
	 */
	private static URL doubled(URL url)
	{
		final String spec = url.toExternalForm();
		// A URL with a query or an upper-case suffix does not end in .png and gets no doubled
		// image.
		if (!spec.endsWith(".png"))
		{
			return null;
		}
		try
		{
			return new URL(spec.substring(0, spec.length() - 4) + "@2x.png");
		}
		catch (MalformedURLException ex)
		{
			return null;
		}
	}
}
