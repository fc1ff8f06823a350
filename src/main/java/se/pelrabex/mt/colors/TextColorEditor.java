package se.pelrabex.mt.colors;

import galvovan.language.Babel;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edits a label text colour; fires "color" with the new colour, null meaning the default.
 */
public class TextColorEditor extends JPanel
{
	private final ColorField field;

	private Color color;

	public TextColorEditor()
	{
		super(new MigLayout());
		final String title = Babel.getInstance().getLanguageBundle().getString("TextColorEditor.textColor");
		add(new JLabel(title));
		// Chosen or reset colours go straight to setColor, which fires "color".
		add(field = new ColorField(title, this::setColor));
	}

	/**
	 * Shows the colour, null meaning the default.
	 */
	public void setColor(final Color color)
	{
		final Color old = this.color;
		this.color = color;
		field.setColor(color);
		firePropertyChange("color", old, color);
	}
}
