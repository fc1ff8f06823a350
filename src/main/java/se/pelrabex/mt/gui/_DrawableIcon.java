package se.pelrabex.mt.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.Icon;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.renderer.DrawableRenderer;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.extensions.type.Type;

/**
 * A square icon that shows the drawable of a symbol variant or an edge type, as its DrawableFactory makes it.
 */
public class _DrawableIcon implements Icon
{
	private final Type type;

	private final int size;

	public _DrawableIcon(final Type type, final int size)
	{
		this.type = type;
		this.size = size;
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y)
	{
		final Drawable drawable = createDrawable(type);
		if (drawable != null)
		{
			// One-pixel inset on each side keeps the drawing inside the icon; size 16 gives a
			// 14×14 box at (x+1, y+1).
			final Rectangle box = new Rectangle(x + 1, y + 1, size - 2, size - 2);
			// Variants keep the proportions of their default size, and edge types fill the whole
			// box. A null drawable paints nothing.
			render(g, drawable, type instanceof SymbolVariant ? fit(((SymbolVariant) type).getDefaultSize(), box) : box, null, null, null);
		}
	}

	/**
	 * The drawable of the variant or edge type made by the last DrawableFactory that supports it, or null when none does.
	 */
	public static Drawable createDrawable(final Type type)
	{
		Drawable drawable = null;
		// Every supporting factory is asked and each result replaces the previous one, so the last
		// factory in service order wins.
		for (final DrawableFactory factory : ExtensionFramework.getServices(DrawableFactory.class))
		{
			if (type instanceof SymbolVariant && factory.supportsSymbolVariant((SymbolVariant) type))
			{
				drawable = factory.createDrawable((SymbolVariant) type);
			}
			else if (type instanceof EdgeType && factory.supportsEdgeType((EdgeType) type))
			{
				drawable = factory.createDrawable((EdgeType) type);
			}
		}
		return drawable;
	}

	/**
	 * Draws the drawable in the bounds with the program's drawable renderer, anti-aliased; null values mean the defaults.
	 */
	public static void render(final Graphics g, final Drawable drawable, final Rectangle bounds, final MTColorTransformer transformer,
			final Color borderColor, final Stroke borderStroke)
	{
		// Draws on a copy so the anti-aliasing hint never leaks into the caller's Graphics. The
		// copy is disposed after rendering.
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final DrawableRenderer<Graphics2D> renderer = ExtensionFramework.getService(RendererService.class).createDrawableRenderer(Graphics2D.class);
		renderer.render(g2, null, drawable, bounds, null, transformer, borderColor, borderStroke, null);
		g2.dispose();
	}

	/**
	 * The largest rectangle of the size's proportions centred in the box.
	 */
	public static Rectangle fit(final Dimension size, final Rectangle box)
	{
		// Example: a size of 40×20 in a 14×14 box gives scale min(0.35, 0.7) = 0.35, w = 14, h = 7
		// and a y offset of (14 - 7) / 2 = 3. The int casts round down, so the result stays inside
		// the box.
		final double scale = Math.min(box.getWidth() / size.width, box.getHeight() / size.height);
		final int w = (int) (size.width * scale);
		final int h = (int) (size.height * scale);
		return new Rectangle(box.x + (box.width - w) / 2, box.y + (box.height - h) / 2, w, h);
	}

	@Override
	public int getIconWidth()
	{
		return size;
	}

	@Override
	public int getIconHeight()
	{
		return size;
	}
}
