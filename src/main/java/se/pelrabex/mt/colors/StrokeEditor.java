package se.pelrabex.mt.colors;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * Edits a colour and a stroke (a symbol's border or an edge's line); fires "custom-stroke" when either changes, null
 * values meaning the defaults.
 */
public class StrokeEditor extends JPanel
{
	private Color color;

	private BasicStroke stroke;

	/**
	 * @param showColor
	 *            if the colour can be edited
	 */
	public StrokeEditor(final boolean showColor)
	{
		throw new UnsupportedOperationException("issue 6: stroke editor");
	}

	public void setTitle(final String title)
	{
		throw new UnsupportedOperationException("issue 6: stroke editor");
	}

	/**
	 * Sets if a colour must be chosen whenever a stroke is.
	 */
	public void setColorMandatory(final boolean mandatory)
	{
		throw new UnsupportedOperationException("issue 6: stroke editor");
	}

	/**
	 * Shows the colour and stroke, null meaning the defaults.
	 */
	public void setStroke(final Color color, final BasicStroke stroke)
	{
		this.color = color;
		this.stroke = stroke;
		firePropertyChange("custom-stroke", null, stroke);
	}

	public Color getColor()
	{
		return color;
	}

	public BasicStroke getStroke()
	{
		return stroke;
	}
}
