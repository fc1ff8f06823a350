package se.pelrabex.mt.colors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;

import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteVertex;

/**
 * Edits the fill colour and border of a vertex; getResult() is 1 when the user confirmed.
 */
public class VertexAppearanceEditor extends JDialog
{
	/**
	 * @param defaultSize
	 *            the default size of the vertex's variant, for the preview
	 */
	public VertexAppearanceEditor(final JFrame owner, final boolean modal, final MTCompleteVertex vertex,
			final Dimension defaultSize)
	{
		super(owner, modal);
		throw new UnsupportedOperationException("issue 6: vertex appearance editor");
	}

	public int getResult()
	{
		throw new UnsupportedOperationException("issue 6: vertex appearance editor");
	}

	public MTColorTransformer getTransformer()
	{
		throw new UnsupportedOperationException("issue 6: vertex appearance editor");
	}

	public BasicStroke getBorderStroke()
	{
		throw new UnsupportedOperationException("issue 6: vertex appearance editor");
	}

	public Color getBorderColor()
	{
		throw new UnsupportedOperationException("issue 6: vertex appearance editor");
	}
}
