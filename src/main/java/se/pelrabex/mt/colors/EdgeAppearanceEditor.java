/*
 * A dialog that edits an edge's line colour and stroke with a StrokeEditor and previews the edge's
 * type drawn as a line with the edge's own label colour. Each "custom-stroke" event from the
 * editor redraws the preview; the edge itself is not changed here, and callers read getStroke and
 * getStrokeColor.
 */
package se.pelrabex.mt.colors;

import galvovan.language.Babel;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.JFrame;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.mt.gui._DrawableIcon;

/**
 * Edits the line colour and stroke of an edge; getResult() is 1 when the user confirmed.
 */
public class EdgeAppearanceEditor extends AppearanceDialog
{
	private final MTCompleteEdge edge;

	private final StrokeEditor strokeEditor = new StrokeEditor(true);

	public EdgeAppearanceEditor(final JFrame owner, final boolean modal, final MTCompleteEdge edge)
	{
		super(owner, modal, "EdgeAppearanceEditor.title");
		this.edge = edge;
		strokeEditor.setTitle(Babel.getInstance().getLanguageBundle().getString("EdgeAppearanceEditor.title"));
		// A stroke that is not a BasicStroke cannot be edited and is shown as the default, null.
		strokeEditor.setStroke(edge.getStrokeColor(), edge.getStroke() instanceof BasicStroke ? (BasicStroke) edge.getStroke() : null);
		addEditor(strokeEditor, "custom-stroke");
		// Draws the first preview before pack so the dialog opens with the current settings.
		updatePreview();
		pack();
	}

	@Override
	void updatePreview()
	{
		preview.show(_DrawableIcon.createDrawable(edge.getType()), null, null, getStrokeColor(), getStroke(), edge.getLabelColor(),
				edge.getType().getName());
	}

	public BasicStroke getStroke()
	{
		return strokeEditor.getStroke();
	}

	public Color getStrokeColor()
	{
		return strokeEditor.getColor();
	}
}
