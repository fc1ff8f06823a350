package se.pelrabex.mt.colors;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;

import se.pelrabex.extensions.store.MTCompleteEdge;

/**
 * Edits the line colour and stroke of an edge; getResult() is 1 when the user confirmed.
 */
public class EdgeAppearanceEditor extends JDialog
{
	public EdgeAppearanceEditor(final JFrame owner, final boolean modal, final MTCompleteEdge edge)
	{
		super(owner, modal);
		throw new UnsupportedOperationException("issue 6: edge appearance editor");
	}

	public int getResult()
	{
		throw new UnsupportedOperationException("issue 6: edge appearance editor");
	}

	public BasicStroke getStroke()
	{
		throw new UnsupportedOperationException("issue 6: edge appearance editor");
	}

	public Color getStrokeColor()
	{
		throw new UnsupportedOperationException("issue 6: edge appearance editor");
	}
}
