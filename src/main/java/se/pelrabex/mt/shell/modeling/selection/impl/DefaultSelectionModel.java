package se.pelrabex.mt.shell.modeling.selection.impl;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.event.EventListenerList;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.selection.SelectionEvent;
import se.pelrabex.mt.shell.modeling.selection.SelectionListener;
import se.pelrabex.mt.shell.modeling.selection.SelectionModel;

/**
 * The selection of a diagram page. Changes between {@link #startMutation()} and {@link #endMutation()} are committed
 * and announced together; outside of them each change is committed and announced at once.
 */
public class DefaultSelectionModel implements SelectionModel
{
	private final EventListenerList listeners = new EventListenerList();
	private final ModelingModel model;
	/**
	 * Insertion order matters: removing the lead falls back to the earliest remaining vertex.
	 */
	private final Set<MTCompleteVertex> vertices = new LinkedHashSet<MTCompleteVertex>();
	private final Set<MTCompleteEdge> edges = new LinkedHashSet<MTCompleteEdge>();
	private MTCompleteVertex lead;
	private boolean labelSelection;
	private Point[] segment;
	private Point controlPoint;
	private Rectangle selectionRect;
	private boolean mutating;
	private boolean changed;
	/**
	 * This is the cached snapshot. It stays null until first read and is replaced only by
	 * commit().
	 */
	private Selection current;

	public DefaultSelectionModel(ModelingModel model)
	{
		this.model = model;
	}

	/** Starts a batch of changes; a second call before {@link #endMutation()} has no effect. */
	public void startMutation()
	{
		// This fixes the snapshot before the batch starts, so readers see the old selection until
		// endMutation. getFutureSelection shows the pending changes.
		getCurrentSelection();
		// There is no nesting count; the first endMutation ends the batch.
		mutating = true;
	}

	/** Commits the batch and announces it when something changed. */
	public void endMutation()
	{
		// The flag must be cleared first, or commit() would return without announcing.
		mutating = false;
		commit();
	}

	@Override
	public Selection getCurrentSelection()
	{
		if (current == null)
		{
			current = getFutureSelection();
		}
		return current;
	}

	/** The selection with the changes of the running batch. */
	public Selection getFutureSelection()
	{
		return new DefaultSelection(this, model.getModelData(), labelSelection, lead, vertices, edges, controlPoint, segment);
	}

	public void clearSelection()
	{
		// The rubber band is kept. When nothing is selected, no event is sent.
		if (!vertices.isEmpty() || !edges.isEmpty() || labelSelection)
		{
			vertices.clear();
			edges.clear();
			lead = null;
			labelSelection = false;
			segment = null;
			controlPoint = null;
			changed();
		}
	}

	public void addToSelection(MTCompleteVertex vertex)
	{
		// Set.add returns false for a vertex already selected, so re-adding sends no event. The
		// first vertex added becomes the lead.
		if (vertices.add(vertex))
		{
			if (lead == null)
			{
				lead = vertex;
			}
			changed();
		}
	}

	public void addToSelection(MTCompleteEdge edge)
	{
		if (edges.add(edge))
		{
			changed();
		}
	}

	public void addToSelection(Collection<? extends MTCompleteVertex> newVertices, Collection<? extends MTCompleteEdge> newEdges)
	{
		// Saves the caller's batch flag. Inside a running batch the final commit does nothing;
		// outside, the whole set is announced once. Empty collections send nothing.
		boolean mutation = mutating;
		mutating = true;
		newVertices.forEach(this::addToSelection);
		newEdges.forEach(this::addToSelection);
		mutating = mutation;
		commit();
	}

	@Override
	public void removeFromSelection(MTCompleteVertex vertex)
	{
		if (vertices.remove(vertex))
		{
			// equals is called only after a successful remove, so the vertex is non-null here.
			if (vertex.equals(lead))
			{
				lead = vertices.isEmpty() ? null : vertices.iterator().next();
			}
			changed();
		}
	}

	@Override
	public void removeFromSelection(MTCompleteEdge edge)
	{
		if (edges.remove(edge))
		{
			// The segment and control point go only with the last edge.
			if (edges.isEmpty())
			{
				segment = null;
				controlPoint = null;
			}
			changed();
		}
	}

	/** Makes a selected vertex the lead. */
	public void setLeadSelection(MTCompleteVertex vertex)
	{
		// An unselected vertex, or null, is ignored, because contains is false for it.
		if (vertices.contains(vertex) && !vertex.equals(lead))
		{
			lead = vertex;
			changed();
		}
	}

	/** Whether the labels of the selected items are selected instead of the items. */
	public void setLabelSelection(boolean labelSelection)
	{
		if (this.labelSelection != labelSelection)
		{
			this.labelSelection = labelSelection;
			changed();
		}
	}

	/** Makes the edge the only selected item and selects a segment (two control points) of it; it clears the selected control point. */
	public void setSegmentSelection(MTCompleteEdge edge, Point[] segment)
	{
		// Anything other than exactly this edge is replaced by it. clearSelection also drops the
		// lead and the label flag. Outside a batch this method can announce up to three times.
		if (!vertices.isEmpty() || edges.size() != 1 || !edges.contains(edge))
		{
			clearSelection();
			edges.add(edge);
			changed();
		}
		// A control point left from before is cleared even when the segment is unchanged.
		if (!Arrays.equals(this.segment, segment) || controlPoint != null)
		{
			this.segment = segment == null ? null : segment.clone();
			controlPoint = null;
			changed();
		}
	}

	/** Makes the edge the only selected item and selects a control point of it. */
	public void setControlPointSelection(MTCompleteEdge edge, Point controlPoint)
	{
		if (!vertices.isEmpty() || edges.size() != 1 || !edges.contains(edge))
		{
			clearSelection();
			edges.add(edge);
			changed();
		}
		// Unlike setSegmentSelection, this leaves a selected segment as it is.
		if (!Objects.equals(this.controlPoint, controlPoint))
		{
			this.controlPoint = controlPoint == null ? null : new Point(controlPoint);
			changed();
		}
	}

	/** The union of the bounds of the selected vertices and edge paths; empty when nothing is selected. */
	public Rectangle getSelectionBounds()
	{
		Rectangle bounds = null;
		for (MTCompleteVertex vertex : vertices)
		{
			bounds = bounds == null ? vertex.getBounds() : bounds.union(vertex.getBounds());
		}
		for (MTCompleteEdge edge : edges)
		{
			Rectangle path = edge.getPath().getPathBounds();
			bounds = bounds == null ? path : bounds.union(path);
		}
		// The result is copied, so the caller never holds a rectangle returned by a vertex or
		// path. Nothing selected gives (0,0,0,0).
		return bounds == null ? new Rectangle() : new Rectangle(bounds);
	}

	@Override
	public Rectangle getSelectionRect()
	{
		return selectionRect == null ? null : new Rectangle(selectionRect);
	}

	@Override
	public void setSelectionRect(Rectangle rect)
	{
		if (!Objects.equals(selectionRect, rect))
		{
			selectionRect = rect == null ? null : new Rectangle(rect);
			// Moving the rubber band also sends SELECTION_CHANGED and rebuilds the snapshot,
			// though the snapshot does not hold the band.
			changed();
		}
	}

	@Override
	public void addSelectionListener(SelectionListener listener)
	{
		listeners.add(SelectionListener.class, listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener)
	{
		listeners.remove(SelectionListener.class, listener);
	}

	private void changed()
	{
		changed = true;
		commit();
	}

	private void commit()
	{
		// Nothing is done during a batch or when nothing changed, so an endMutation without
		// changes is silent.
		if (mutating || !changed)
		{
			return;
		}
		// The flag is cleared before listeners run, so a listener that changes the selection
		// starts its own commit and event.
		changed = false;
		// The snapshot is replaced before dispatch, so listeners read the new selection.
		current = getFutureSelection();
		SelectionEvent evt = new SelectionEvent(this, SelectionEvent.SELECTION_CHANGED);
		for (SelectionListener listener : listeners.getListeners(SelectionListener.class))
		{
			listener.selectionChanged(evt);
		}
	}
}
