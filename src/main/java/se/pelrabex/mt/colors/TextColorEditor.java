package se.pelrabex.mt.colors;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Edits a label text colour; fires "color" with the new colour, null meaning the default.
 */
public class TextColorEditor extends JPanel
{
	private Color color;

	public TextColorEditor()
	{
		throw new UnsupportedOperationException("issue 6: text colour editor");
	}

	/**
	 * Shows the colour, null meaning the default.
	 */
	public void setColor(final Color color)
	{
		final Color old = this.color;
		this.color = color;
		firePropertyChange("color", old, color);
	}
}
