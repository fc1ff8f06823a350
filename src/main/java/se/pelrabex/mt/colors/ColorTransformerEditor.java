package se.pelrabex.mt.colors;

import galvovan.language.Babel;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import se.pelrabex.extensions.store.MTColorTransformer;

/**
 * Edits the colour transformer (fill colour) of a symbol variant; fires "transformer" with the new transformer, null
 * meaning the default colours.
 */
public class ColorTransformerEditor extends JPanel
{
	private final ColorField field;

	private MTColorTransformer transformer;

	public ColorTransformerEditor()
	{
		super(new MigLayout());
		final String title = Babel.getInstance().getLanguageBundle().getString("ColorTransformerEditor.color");
		add(new JLabel(title));
		// A chosen colour becomes a new transformer; reset (null) means the default colours.
		add(field = new ColorField(title, c -> setTransformer(c == null ? null : new MTColorTransformer(c))));
	}

	/**
	 * Shows the transformer, null meaning the default colours.
	 */
	public void setTransformer(final MTColorTransformer transformer)
	{
		final MTColorTransformer old = this.transformer;
		this.transformer = transformer;
		field.setColor(transformer == null ? null : transformer.getColor());
		// PropertyChangeSupport fires nothing when the old and new transformers are equal and
		// non-null.
		firePropertyChange("transformer", old, transformer);
	}

	public MTColorTransformer getTransformer()
	{
		return transformer;
	}
}
