package se.pelrabex.mt.colors;

import javax.swing.JPanel;

import se.pelrabex.extensions.store.MTColorTransformer;

/**
 * Edits the colour transformer (fill colour) of a symbol variant; fires "transformer" with the new transformer, null
 * meaning the default colours.
 */
public class ColorTransformerEditor extends JPanel
{
	private MTColorTransformer transformer;

	public ColorTransformerEditor()
	{
		throw new UnsupportedOperationException("issue 6: colour transformer editor");
	}

	/**
	 * Shows the transformer, null meaning the default colours.
	 */
	public void setTransformer(final MTColorTransformer transformer)
	{
		final MTColorTransformer old = this.transformer;
		this.transformer = transformer;
		firePropertyChange("transformer", old, transformer);
	}
}
