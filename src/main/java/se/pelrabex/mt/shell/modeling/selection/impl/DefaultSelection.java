/*
 * Holds one fixed view of a diagram page's selection: the model, the lead vertex, the label flag,
 * the selected vertices and edges, and an optional control point or edge segment. The constructor
 * copies every collection and point, so later changes to the caller's objects don't reach it. The
 * points are copied again on each read. The single, multiple and empty tests are worked out from
 * the sizes of the two sets.
 */
package se.pelrabex.mt.shell.modeling.selection.impl;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.ui.modeling.Selection;

/**
 * An unmodifiable snapshot of the selection of a diagram page.
 */
public class DefaultSelection implements Selection
{
	private final MTCompleteModel model;
	private final boolean labelSelection;
	private final MTCompleteVertex lead;
	private final Collection<MTCompleteVertex> vertices;
	private final Collection<MTCompleteEdge> edges;
	private final Point controlPoint;
	private final Point[] segment;

	public DefaultSelection(DefaultSelectionModel owner, MTCompleteModel model, boolean labelSelection,
			MTCompleteVertex lead, Collection<? extends MTCompleteVertex> vertices,
			Collection<? extends MTCompleteEdge> edges, Point controlPoint, Point[] segment)
	{
		this.model = model;
		this.labelSelection = labelSelection;
		this.lead = lead;
		// A LinkedHashSet keeps the caller's order and drops duplicates; the unmodifiable wrapper
		// makes any add or remove by a reader throw.
		this.vertices = Collections.unmodifiableSet(new LinkedHashSet<MTCompleteVertex>(vertices));
		this.edges = Collections.unmodifiableSet(new LinkedHashSet<MTCompleteEdge>(edges));
		this.controlPoint = controlPoint == null ? null : new Point(controlPoint);
		// The array is copied, but the Point objects in it are shared with the caller.
		this.segment = segment == null ? null : segment.clone();
	}

	@Override
	public MTCompleteModel getModel()
	{
		return model;
	}

	@Override
	public Collection<MTCompleteVertex> getVertices()
	{
		return vertices;
	}

	@Override
	public Collection<MTCompleteEdge> getEdges()
	{
		return edges;
	}

	@Override
	public MTCompleteVertex getLeadSelection()
	{
		return lead;
	}

	@Override
	public boolean isEmpty()
	{
		return vertices.isEmpty() && edges.isEmpty();
	}

	@Override
	public boolean isLabelSelection()
	{
		return labelSelection;
	}

	@Override
	public boolean isSingleVertexSelection()
	{
		// A single vertex counts only when no edge is selected, and a single edge only when no
		// vertex is.
		return vertices.size() == 1 && edges.isEmpty();
	}

	@Override
	public boolean isSingleEdgeSelection()
	{
		return edges.size() == 1 && vertices.isEmpty();
	}

	@Override
	public boolean isMultipleSelection()
	{
		// One vertex plus one edge gives 2 > 1, so this holds even though neither single test
		// does.
		return vertices.size() + edges.size() > 1;
	}

	@Override
	public boolean isEdgeSegmentSelection()
	{
		// Depends only on the segment being set, not on how many edges are selected.
		return segment != null;
	}

	@Override
	public Point[] getEdgeSegment()
	{
		return segment == null ? null : segment.clone();
	}

	@Override
	public Point getEdgeControlPoint()
	{
		return controlPoint == null ? null : new Point(controlPoint);
	}
}
