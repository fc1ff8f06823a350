package se.pelrabex.mt.shell.modeling.selection;

import java.awt.Rectangle;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.ui.modeling.Selection;

/**
 * The selection of a diagram page and the rubber band being dragged.
 */
public interface SelectionModel
{
	/** The committed selection, an unmodifiable snapshot. */
	Selection getCurrentSelection();

	void removeFromSelection(MTCompleteVertex vertex);

	void removeFromSelection(MTCompleteEdge edge);

	/** The rubber band in model units, or null. */
	Rectangle getSelectionRect();

	/**
	 * Null clears the rubber band. A non-null rectangle is in model units.
	 */
	void setSelectionRect(Rectangle rect);

	/**
	 * Listeners are told after a change is committed.
	 */
	void addSelectionListener(SelectionListener listener);

	void removeSelectionListener(SelectionListener listener);
}
