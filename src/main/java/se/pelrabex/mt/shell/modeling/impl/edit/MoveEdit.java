/*
 * Moves a selection by an offset measured from where each item stood when the edit was made: the
 * selected symbols with their labels and every edge attached to them, or only labels, or only the
 * selected edge points. The constructor snapshots every affected item into oldState. Each call to
 * move during a drag recomputes from that snapshot, not from current positions, so offsets never
 * add up. save takes a second snapshot into newState, and undo and redo switch between the two
 * before queuing every item for saving, so save must run before redo.
 */
package se.pelrabex.mt.shell.modeling.impl.edit;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingModel;
import se.pelrabex.mt.shell.modeling.impl.ModelingEdit;
import se.pelrabex.mt.shell.modeling.impl.snap.Snap;
import se.pelrabex.mt.shell.modeling.impl.snap.SnapSupport;

/**
 * Moves the selected symbols (with their labels and attached edges), the selected labels, or the selected edge points
 * by an offset; undo puts everything back.
 */
public class MoveEdit extends ModelingEdit
{
	private final boolean lockToGrid;
	private final Snap snap;
	/**
	 * Kept in insertion order so that adjust can fall back to the first moved vertex as the lead.
	 */
	private final Set<MTCompleteVertex> vertices;
	/**
	 * The selected edges plus every in and out edge of each moved vertex; the set keeps an edge
	 * joining two moved symbols only once.
	 */
	private final Set<MTCompleteEdge> edges = new LinkedHashSet<MTCompleteEdge>();
	private final State oldState = new State();
	/**
	 * Null until save runs.
	 */
	private State newState;

	/**
	 * @param lockToGrid whether the moved symbols keep to the grid when it is on
	 * @param snap the snap of the model, or null for no snapping
	 */
	public MoveEdit(DefaultModelingModel model, Selection selection, boolean lockToGrid, Snap snap,
			MTRemoteChangeHandler errorHandler)
	{
		super(model, selection, errorHandler);
		this.lockToGrid = lockToGrid;
		this.snap = snap;
		vertices = new LinkedHashSet<MTCompleteVertex>(selection.getVertices());
		edges.addAll(selection.getEdges());
		for (MTCompleteVertex vertex : vertices)
		{
			edges.addAll(vertex.getInEdges());
			edges.addAll(vertex.getOutEdges());
		}
		// Must come after vertices and edges are filled, since store reads both.
		oldState.store();
	}

	/** The snap used by the last step, to connect a symbol dropped into a gap. */
	public Optional<SnapSupport> getSnap()
	{
		return snap == null ? Optional.empty() : snap.getSnapSupport();
	}

	/** Moves everything by the offset from where it was when the edit started. */
	public void move(Point offset, boolean snapping)
	{
		Selection selection = getSelection();
		// In a label selection only label bounds in the current language move; symbol bounds and
		// control points stay put.
		if (selection.isLabelSelection())
		{
			MTLanguage language = getCurrentLanguage();
			for (MTCompleteVertex vertex : vertices)
			{
				vertex.setLabelBounds(language, translate(oldState.labels.get(vertex).get(language), offset));
			}
			// Only edges selected themselves move their labels here, not edges merely attached to
			// selected symbols.
			for (MTCompleteEdge edge : selection.getEdges())
			{
				Rectangle label = translate(oldState.labels.get(edge).get(language), offset);
				// A missing label stays null and skips snapping.
				if (snapping && label != null)
				{
					edge.getPath().snapLabelBoundsToPath(label);
				}
				edge.setLabelBounds(language, label);
			}
			return;
		}
		// The offset becomes the delta the lead symbol really moves after grid and snap, so every
		// item keeps its place relative to the lead.
		Point delta = adjust(offset, snapping);
		for (MTCompleteVertex vertex : vertices)
		{
			vertex.setBounds(translate(oldState.bounds.get(vertex), delta), false);
			translateLabels(vertex, delta);
		}
		for (MTCompleteEdge edge : edges)
		{
			boolean fromMoves = vertices.contains(edge.getFrom());
			boolean toMoves = vertices.contains(edge.getTo());
			List<Point> points = copy(oldState.points.get(edge));
			// An edge between two moved symbols shifts whole with its labels. An edge with one
			// moved end keeps its old control points and only recomputes endpoints against the
			// outline of the moving end. An edge with neither end moving was selected by itself,
			// so only its selected points move.
			if (fromMoves && toMoves)
			{
				points.forEach(p -> p.translate(delta.x, delta.y));
				edge.getPath().setControlPoints(points);
				translateLabels(edge, delta);
			}
			else if (fromMoves || toMoves)
			{
				edge.getPath().setControlPoints(points);
				edge.getPath().updateEndpoints(copy(points), fromMoves ? outline(edge.getFrom()) : null,
						toMoves ? outline(edge.getTo()) : null, null);
			}
			else
			{
				moveEdgePoints(points, selection, delta);
				edge.getPath().setControlPoints(points);
			}
		}
	}

	/** Puts everything back where it was when the edit started. */
	public void resetOldValues()
	{
		oldState.apply();
	}

	@Override
	public void save()
	{
		newState = new State();
		newState.store();
		saveImpl();
	}

	@Override
	public void undo() throws CannotUndoException
	{
		super.undo();
		oldState.apply();
		saveImpl();
		fireChange();
	}

	@Override
	public void redo() throws CannotRedoException
	{
		super.redo();
		newState.apply();
		saveImpl();
		fireChange();
	}

	private Point adjust(Point offset, boolean snapping)
	{
		MTCompleteVertex lead = getSelection().getLeadSelection();
		// If the lead is missing or not being moved, the first moved vertex leads; with no
		// vertices the offset is returned unchanged.
		if (lead == null || !vertices.contains(lead))
		{
			lead = vertices.isEmpty() ? null : vertices.iterator().next();
		}
		if (lead == null)
		{
			return new Point(offset);
		}
		Rectangle old = oldState.bounds.get(lead);
		// Example: old bounds at (100,100) and offset (13,7) give (113,107); if the grid maps that
		// to (110,110), the delta returned is (10,10).
		Rectangle moved = translate(old, offset);
		if (lockToGrid && Grid.instance().isOn())
		{
			moved.setLocation(Grid.instance().getPoint(moved.getLocation()));
		}
		if (snapping && snap != null)
		{
			// reset hands moved to the snap, and SnapSupport.snap changes its location in place,
			// which the delta below picks up; moving vertices are passed as moving so they add no
			// anchors.
			snap.reset(moved);
			for (MTCompleteVertex other : getModel().getVisibleVertices())
			{
				snap.inspectVertex(other, vertices.contains(other));
			}
			snap.getSnapSupport().ifPresent(SnapSupport::snap);
		}
		return new Point(moved.x - old.x, moved.y - old.y);
	}

	private static void moveEdgePoints(List<Point> points, Selection selection, Point offset)
	{
		boolean single = selection.isSingleEdgeSelection();
		Point controlPoint = single ? selection.getEdgeControlPoint() : null;
		Point[] segment = single ? selection.getEdgeSegment() : null;
		// The first and last points are skipped. With one edge selected, a selected control point
		// moves alone, otherwise both ends of the selected segment move; with neither given, every
		// inner point moves.
		for (int i = 1; i < points.size() - 1; i++)
		{
			Point p = points.get(i);
			boolean selected = controlPoint != null ? p.equals(controlPoint)
					: segment == null || p.equals(segment[0]) || p.equals(segment[segment.length - 1]);
			if (selected)
			{
				p.translate(offset.x, offset.y);
			}
		}
	}

	private Shape outline(MTCompleteVertex vertex)
	{
		// Uses the bounds stored when the edit started.
		return vertex.getDrawable().getOutline(oldState.bounds.get(vertex));
	}

	private void translateLabels(Object item, Point delta)
	{
		// Covers every language stored for the item; a null entry means no label in that language
		// and is skipped.
		for (Map.Entry<MTLanguage, Rectangle> entry : oldState.labels.get(item).entrySet())
		{
			Rectangle label = translate(entry.getValue(), delta);
			if (label == null)
			{
				continue;
			}
			if (item instanceof MTCompleteVertex)
			{
				((MTCompleteVertex) item).setLabelBounds(entry.getKey(), label);
			}
			else
			{
				((MTCompleteEdge) item).setLabelBounds(entry.getKey(), label);
			}
		}
	}

	private static Rectangle translate(Rectangle r, Point delta)
	{
		if (r == null)
		{
			return null;
		}
		Rectangle result = new Rectangle(r);
		result.translate(delta.x, delta.y);
		return result;
	}

	private static List<Point> copy(List<Point> points)
	{
		List<Point> result = new ArrayList<Point>();
		points.forEach(p -> result.add(new Point(p)));
		return result;
	}

	private void saveImpl()
	{
		// Queues every stored vertex and edge, including attached edges, whatever kind of move was
		// made.
		vertices.forEach(v -> v.queueSave(getExceptionHandler()));
		edges.forEach(e -> e.queueSave(getExceptionHandler()));
	}

	/** The bounds, labels and control points of the moved items at one moment. */
	private class State
	{
		private final Map<MTCompleteVertex, Rectangle> bounds = new HashMap<MTCompleteVertex, Rectangle>();
		private final Map<Object, Map<MTLanguage, Rectangle>> labels = new HashMap<Object, Map<MTLanguage, Rectangle>>();
		private final Map<MTCompleteEdge, List<Point>> points = new HashMap<MTCompleteEdge, List<Point>>();

		private void store()
		{
			for (MTCompleteVertex v : vertices)
			{
				bounds.put(v, v.getBounds());
				Map<MTLanguage, Rectangle> map = new HashMap<MTLanguage, Rectangle>();
				getLanguages().forEach(lang -> map.put(lang, v.getLabelBounds(lang)));
				labels.put(v, map);
			}
			for (MTCompleteEdge e : edges)
			{
				// Control points are copied so that later moves cannot change the snapshot through
				// the same Point objects.
				points.put(e, copy(e.getPath().getControlPoints()));
				Map<MTLanguage, Rectangle> map = new HashMap<MTLanguage, Rectangle>();
				getLanguages().forEach(lang -> map.put(lang, e.getLabelBounds(lang)));
				labels.put(e, map);
			}
		}

		private void apply()
		{
			for (MTCompleteVertex v : vertices)
			{
				v.setBounds(new Rectangle(bounds.get(v)), false);
				// Rectangles are copied as they are applied so the snapshot can be applied again
				// on later undo and redo; vertex labels are set even when null.
				labels.get(v).forEach((lang, r) -> v.setLabelBounds(lang, r == null ? null : new Rectangle(r)));
			}
			for (MTCompleteEdge e : edges)
			{
				e.getPath().setControlPoints(copy(points.get(e)));
				labels.get(e).forEach((lang, r) ->
				{
					// Edge labels that were null are left as they are, unlike vertex labels.
					if (r != null)
					{
						e.setLabelBounds(lang, new Rectangle(r));
					}
				});
			}
		}
	}
}
