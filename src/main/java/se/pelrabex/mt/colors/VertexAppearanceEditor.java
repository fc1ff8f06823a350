/*
 * A dialog that edits a vertex's fill colour with a ColorTransformerEditor and its border with a
 * StrokeEditor. Both editors' events redraw a preview of the vertex's drawable at the variant's
 * default size. The vertex is not changed here; callers read the chosen values through the
 * getters.
 */
package se.pelrabex.mt.colors;

import galvovan.language.Babel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;

import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteVertex;

/**
 * Edits the fill colour and border of a vertex; getResult() is 1 when the user confirmed.
 */
public class VertexAppearanceEditor extends AppearanceDialog
{
	private final MTCompleteVertex vertex;

	private final Dimension defaultSize;

	private final ColorTransformerEditor transformerEditor = new ColorTransformerEditor();

	private final StrokeEditor strokeEditor = new StrokeEditor(true);

	/**
	 * @param defaultSize
	 *            the default size of the vertex's variant, for the preview
	 */
	public VertexAppearanceEditor(final JFrame owner, final boolean modal, final MTCompleteVertex vertex,
			final Dimension defaultSize)
	{
		super(owner, modal, "VertexAppearanceEditor.title");
		this.vertex = vertex;
		this.defaultSize = defaultSize;
		transformerEditor.setTransformer(vertex.getColorTransformer());
		strokeEditor.setTitle(Babel.getInstance().getLanguageBundle().getString("BorderEditor.heading"));
		// A chosen border stroke then always comes with a colour: black if none was picked, and
		// clearing the colour also clears the stroke.
		strokeEditor.setColorMandatory(true);
		strokeEditor.setStroke(vertex.getBorderColor(),
				vertex.getBorderStroke() instanceof BasicStroke ? (BasicStroke) vertex.getBorderStroke() : null);
		// Each editor is inserted before the preview and the two buttons; the first goes to index
		// 0 and the next to index 1, so the fill editor sits above the border editor.
		addEditor(transformerEditor, "transformer");
		addEditor(strokeEditor, "custom-stroke");
		updatePreview();
		pack();
	}

	@Override
	void updatePreview()
	{
		// Uses the values being edited, not the vertex's stored ones, and keeps the vertex's own
		// label colour.
		preview.show(vertex.getDrawable(), defaultSize, getTransformer(), getBorderColor(), getBorderStroke(), vertex.getLabelColor(),
				vertex.getVariant().getName());
	}

	public MTColorTransformer getTransformer()
	{
		return transformerEditor.getTransformer();
	}

	public BasicStroke getBorderStroke()
	{
		return strokeEditor.getStroke();
	}

	public Color getBorderColor()
	{
		return strokeEditor.getColor();
	}
}
