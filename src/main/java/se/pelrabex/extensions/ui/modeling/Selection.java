package se.pelrabex.extensions.ui.modeling;

import java.awt.Point;
import java.util.Collection;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;

/**
 * An unchanging snapshot of the selection in a model page.
 */
public interface Selection
{
	/**
	 * The model of the page that the selection was taken in.
	 */
	MTCompleteModel getModel();

	/**
	 * Part of the snapshot, so later selection changes do not show here.
	 */
	Collection<MTCompleteVertex> getVertices();

	Collection<MTCompleteEdge> getEdges();

	/**
	 * The symbol that was selected last, or null.
	 */
	MTCompleteVertex getLeadSelection();

	boolean isEmpty();

	/**
	 * True when the labels, rather than the symbols and relations, are selected.
	 */
	boolean isLabelSelection();

	boolean isSingleVertexSelection();

	boolean isSingleEdgeSelection();

	boolean isMultipleSelection();

	/**
	 * True when a segment of the one selected relation is selected.
	 */
	boolean isEdgeSegmentSelection();

	/**
	 * The two end points of the selected relation segment, or null.
	 */
	Point[] getEdgeSegment();

	/**
	 * The selected control point of the selected relation, or null.
	 */
	Point getEdgeControlPoint();
}
