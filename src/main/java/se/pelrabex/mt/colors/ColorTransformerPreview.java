package se.pelrabex.mt.colors;

import javax.swing.JPanel;

import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * Draws a symbol variant or an edge type with the current settings of a colour scheme.
 */
public class ColorTransformerPreview extends JPanel
{
	private final MTColorScheme colorScheme;

	public ColorTransformerPreview(final MTColorScheme colorScheme)
	{
		this.colorScheme = colorScheme;
	}

	public void update(final SymbolVariant variant)
	{
		throw new UnsupportedOperationException("issue 6: preview of " + variant.getName() + " in " + colorScheme.getTitle());
	}

	public void update(final EdgeType edgeType)
	{
		throw new UnsupportedOperationException("issue 6: preview of " + edgeType.getName() + " in " + colorScheme.getTitle());
	}
}
