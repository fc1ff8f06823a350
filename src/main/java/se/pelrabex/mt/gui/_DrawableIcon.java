package se.pelrabex.mt.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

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

	public _DrawableIcon(final SymbolVariant variant, final int size)
	{
		this.type = variant;
		this.size = size;
	}

	public _DrawableIcon(final EdgeType edgeType, final int size)
	{
		this.type = edgeType;
		this.size = size;
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y)
	{
		throw new UnsupportedOperationException("issue 6: draw the drawable of " + type.getName());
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
