/*
 * Holds one edge of a loaded local model in memory: type id, end vertices, router id, arrow and
 * stroke settings, titles, translated flags and label boxes per language, plus a Path of control
 * points. Loading code builds it with the constructor, then read for the remaining columns,
 * addLoadedPoint for each point and putLabel for each label row; write later rewrites the edge
 * row, its points and its labels inside the caller's transaction. Scalar fields are volatile, the
 * title, flag and label maps are guarded by the edge's lock and the point list by the Path's lock.
 * Path routes and re-anchors points from the vertices' bounds and outlines, through an EdgeRouter
 * when one is found for the router id.
 */
package se.pelrabex.extensions.store.local;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEdgePath;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.type.EdgeType;

/**
 * An edge of a loaded local model; edits are kept in memory until queueSave() or the model's save().
 */
class LocalEdge extends LocalItem implements MTCompleteEdge
{
	/**
	 * Size of the default label box, centred on the middle of the path; example: a middle at (200,
	 * 100) gives a 100 by 20 box at (150, 90).
	 */
	private static final int LABEL_WIDTH = 100;
	private static final int LABEL_HEIGHT = 20;
	/**
	 * Distance in pixels within which getSegment counts a point as lying on a segment.
	 */
	private static final double SEGMENT_TOLERANCE = 5;

	/**
	 * Volatile so other threads see the latest value without locking; write reads these fields
	 * without the lock.
	 */
	private volatile String typeID;
	private volatile LocalVertex from;
	private volatile LocalVertex to;
	private volatile String routerID;
	private volatile boolean hideArrow;
	private volatile Color strokeColor;
	private volatile Float strokeWidth;
	private final Path path = new Path();
	/**
	 * Both maps are keyed by the language id the repository's languageID gives.
	 */
	private final Map<Long, String> titles = new HashMap<>();
	private final Map<Long, Boolean> translated = new HashMap<>();

	LocalEdge(LocalModel model, long id, String uuid, String typeID, LocalVertex from, LocalVertex to, String routerID)
	{
		super(model, id, uuid);
		this.typeID = typeID;
		this.from = from;
		this.to = to;
		this.routerID = routerID;
	}

	/** Reads the columns after router_id (hide_arrow ... label_font) of an edge row. */
	void read(ResultSet rs) throws SQLException
	{
		// Column 7 is hide_arrow, 8 stroke_color as ARGB, 9 stroke_width, where NULL means no
		// width override, and the label columns from 10 on go to readLabel.
		hideArrow = rs.getBoolean(7);
		strokeColor = LocalColorScheme.color(rs.getObject(8));
		Object width = rs.getObject(9);
		strokeWidth = width == null ? null : ((Number) width).floatValue();
		readLabel(rs, 10);
	}

	Point addLoadedPoint(Point p)
	{
		// Points are appended in call order, so they must be added by ascending index, the order
		// write stores them in.
		path.add(p);
		return p;
	}

	synchronized Rectangle putLabel(long languageID, String title, boolean isTranslated, Rectangle bounds)
	{
		titles.put(languageID, title);
		translated.put(languageID, isTranslated);
		// A null box leaves any stored box for the language untouched; the return value is the
		// previous box, or null.
		return bounds == null ? null : labels.put(languageID, bounds);
	}

	@Override
	public EdgeType getType()
	{
		// Only the id is kept, and the EdgeType is looked up again on every call.
		return Types.edgeType(typeID);
	}

	@Override
	public void setType(EdgeType type)
	{
		typeID = type.getID();
	}

	@Override
	public MTCompleteVertex getFrom()
	{
		return from;
	}

	@Override
	public void setFrom(MTCompleteVertex from)
	{
		// The cast requires a LocalVertex; any other MTCompleteVertex fails with
		// ClassCastException.
		this.from = (LocalVertex) from;
	}

	@Override
	public MTCompleteVertex getTo()
	{
		return to;
	}

	@Override
	public void setTo(MTCompleteVertex to)
	{
		this.to = (LocalVertex) to;
	}

	@Override
	public Path getPath()
	{
		return path;
	}

	@Override
	public String getRouterID()
	{
		return routerID;
	}

	@Override
	public void setRouterID(String routerID)
	{
		this.routerID = routerID;
	}

	@Override
	public boolean isHideArrow()
	{
		return hideArrow;
	}

	@Override
	public void setHideArrow(boolean hide)
	{
		hideArrow = hide;
	}

	@Override
	public Color getStrokeColor()
	{
		return strokeColor;
	}

	@Override
	public void setStrokeColor(Color color)
	{
		strokeColor = color;
	}

	@Override
	public Stroke getStroke()
	{
		Float w = strokeWidth;
		// Only the width is kept, so a dashed stroke given to setStroke comes back solid with the
		// default cap and join.
		return w == null ? null : new BasicStroke(w);
	}

	@Override
	public void setStroke(BasicStroke stroke)
	{
		strokeWidth = stroke == null ? null : stroke.getLineWidth();
	}

	@Override
	public String getTitle()
	{
		return getTitle(null);
	}

	@Override
	public synchronized String getTitle(MTLanguage language)
	{
		String title = titles.get(repository().languageID(language));
		// A language without a title reads as the empty string, never null.
		return title == null ? "" : title;
	}

	@Override
	public synchronized void setTitle(MTLanguage language, String title)
	{
		// null is stored as the empty string, so a present title is never null when read or
		// written.
		titles.put(repository().languageID(language), title == null ? "" : title);
	}

	@Override
	public synchronized boolean isTranslated()
	{
		long lang = repository().languageID(null);
		// True at once when the current language is the default one; otherwise a title must be
		// stored under languageID(null) and its flag be true or absent. Example: a title with no
		// stored flag counts as translated.
		return repository().getCurrentLanguage().isDefaultLanguage() || (titles.containsKey(lang) && translated.getOrDefault(lang, true));
	}

	@Override
	public synchronized boolean isTranslated(MTLanguage language)
	{
		// An absent flag counts as translated, the same default write uses.
		return translated.getOrDefault(repository().languageID(language), true);
	}

	@Override
	public synchronized void setTranslated(MTLanguage language, boolean value)
	{
		translated.put(repository().languageID(language), value);
	}

	/** A box centred on the middle of the path. */
	@Override
	Rectangle defaultLabelBounds()
	{
		Point c = path.middle();
		return new Rectangle(c.x - LABEL_WIDTH / 2, c.y - LABEL_HEIGHT / 2, LABEL_WIDTH, LABEL_HEIGHT);
	}

	@Override
	public Collection<MTModelHeader> findBreakdownHeaders()
	{
		// Models whose parent edge is this edge; a database failure becomes an
		// IllegalStateException, since the method declares no checked exception.
		return Db.unchecked(() -> repository().modelHeaders("WHERE m.parent_edge_id = ?", getID()));
	}

	/** Writes the edge, its points and labels; the caller holds a transaction. */
	@Override
	void write(Db db) throws MTAccessException
	{
		// Points come as copies from Path; titles, flags and label boxes are copied under the edge
		// lock, so the SQL runs on a fixed snapshot without holding it.
		List<Point> points = path.getControlPoints();
		Map<Long, String> t;
		Map<Long, Boolean> tr;
		Map<Long, Rectangle> l;
		synchronized (this)
		{
			t = new HashMap<>(titles);
			tr = new HashMap<>(translated);
			l = new HashMap<>(labels);
		}
		// from and to must be set, as their ids are read directly; null colours are written as
		// NULL through argb.
		db.update("UPDATE edge SET type_id = ?, from_vertex_id = ?, to_vertex_id = ?, router_id = ?, hide_arrow = ?, stroke_color = ?, stroke_width = ?, "
			+ "label_color = ?, label_font = ? WHERE id = ?", typeID, from.getID(), to.getID(), routerID, hideArrow, LocalColorScheme.argb(strokeColor),
			strokeWidth, LocalColorScheme.argb(labelColor), labelFontText(), getID());
		// Points are replaced wholesale: all rows are deleted, then one row is inserted per point
		// with its list index as idx, so removed points leave no rows.
		db.update("DELETE FROM edge_point WHERE edge_id = ?", getID());
		for (int i = 0; i < points.size(); i++)
		{
			db.update("INSERT INTO edge_point (edge_id, idx, x, y) VALUES (?, ?, ?, ?)", getID(), i, points.get(i).x, points.get(i).y);
		}
		db.update("DELETE FROM edge_label WHERE edge_id = ?", getID());
		// A label row is written for every language that has a title or a box; one with only a box
		// gets an empty title, and one with only a title gets NULL coordinates.
		Set<Long> languages = new HashSet<>(t.keySet());
		languages.addAll(l.keySet());
		for (long lang : languages)
		{
			Rectangle r = l.get(lang);
			db.update("INSERT INTO edge_label (edge_id, language_id, title, translated, x, y, w, h) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", getID(), lang,
				t.getOrDefault(lang, ""), tr.getOrDefault(lang, true), r == null ? null : r.x, r == null ? null : r.y, r == null ? null : r.width,
				r == null ? null : r.height);
		}
	}

	@Override
	public String toString()
	{
		return getTitle();
	}

	/** The control points of the edge. */
	final class Path implements MTEdgePath
	{
		/**
		 * Guarded by the Path's lock; getters hand out copies, so callers cannot change the stored
		 * points.
		 */
		private final List<Point> points = new ArrayList<>();

		synchronized void add(Point p)
		{
			points.add(p);
		}

		@Override
		public synchronized List<Point> getControlPoints()
		{
			List<Point> copy = new ArrayList<>();
			for (Point p : points)
			{
				copy.add(new Point(p));
			}
			return copy;
		}

		@Override
		public synchronized void setControlPoints(List<Point> controlPoints)
		{
			points.clear();
			for (Point p : controlPoints)
			{
				// Each point is copied, so later changes to the caller's points leave the path as
				// it is.
				points.add(new Point(p));
			}
		}

		@Override
		public synchronized Point getFirstControlPoint()
		{
			return points.isEmpty() ? null : new Point(points.get(0));
		}

		@Override
		public synchronized Rectangle getPathBounds()
		{
			Rectangle r = null;
			for (Point p : points)
			{
				if (r == null)
				{
					// The box grows from the first point to cover all of them; example: (10, 20)
					// and (30, 5) give x 10, y 5, width 20, height 15. No points give an empty
					// rectangle at the origin.
					r = new Rectangle(p);
				}
				else
				{
					r.add(p);
				}
			}
			return r == null ? new Rectangle() : r;
		}

		/** The two points of the segment that passes within a few pixels of p, or null. */
		@Override
		public synchronized Point[] getSegment(Point p)
		{
			// Segments are tried in path order and the first within tolerance wins, even if a
			// later one is closer; fewer than two points give null.
			for (int i = 1; i < points.size(); i++)
			{
				Point a = points.get(i - 1);
				Point b = points.get(i);
				if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= SEGMENT_TOLERANCE)
				{
					return new Point[] { new Point(a), new Point(b) };
				}
			}
			return null;
		}

		/** True when the edge has no router (its points are free) or its router is installed. */
		@Override
		public boolean hasValidRouter()
		{
			// Reads the volatile routerID without the Path lock; a null from Types.router counts
			// as not installed.
			return routerID == null || Types.router(routerID) != null;
		}

		@Override
		public synchronized void snapLabelBoundsToPath(Rectangle labelBounds)
		{
			// Moves the box so its centre lies on the nearest point of the path, keeping its size;
			// the box passed in is changed in place.
			Point q = nearest(new Point((int) labelBounds.getCenterX(), (int) labelBounds.getCenterY()));
			labelBounds.setLocation(q.x - labelBounds.width / 2, q.y - labelBounds.height / 2);
		}

		/**
		 * Re-anchors the end points after the vertices moved or changed size: a routed edge that keeps its router's points is routed again,
		 * otherwise each end point keeps its relative place in the bounds of its vertex.
		 */
		@Override
		public synchronized void updateEndpoints(List<Point> oldControlPoints, Shape oldFromOutline, Shape oldToOutline, EdgeRouter router)
		{
			// Works on copies of the old points when they are given, else of the current ones.
			List<Point> pts = new ArrayList<>();
			for (Point p : oldControlPoints != null ? oldControlPoints : points)
			{
				pts.add(new Point(p));
			}
			EdgeRouter r = router != null ? router : Types.router(routerID);
			// The edge is routed afresh when a router applies (the one passed in, else the edge's
			// own) and the path has at most its two end points or still equals what the router
			// makes for the old outlines, so unedited routed paths follow the vertices; a missing
			// old outline falls back to the vertex's current one.
			if (r != null && (pts.size() <= 2 || pts.equals(r.getDefaultControlPoints(oldFromOutline != null ? oldFromOutline : outline(from),
				oldToOutline != null ? oldToOutline : outline(to)))))
			{
				setControlPoints(r.getDefaultControlPoints(outline(from), outline(to)));
				return;
			}
			// Fewer than two points cannot be re-anchored, so a fresh path is made instead.
			if (pts.size() < 2)
			{
				route();
				return;
			}
			if (oldFromOutline != null)
			{
				// Only ends whose old outline is given are moved; inner points stay where they
				// were.
				pts.set(0, remap(pts.get(0), oldFromOutline.getBounds(), from.getBounds()));
			}
			if (oldToOutline != null)
			{
				pts.set(pts.size() - 1, remap(pts.get(pts.size() - 1), oldToOutline.getBounds(), to.getBounds()));
			}
			setControlPoints(pts);
		}

		/** Makes the points: the router's when it is installed, else a straight line between the borders of the vertices. */
		synchronized void route()
		{
			EdgeRouter r = Types.router(routerID);
			if (r != null)
			{
				setControlPoints(r.getDefaultControlPoints(outline(from), outline(to)));
				return;
			}
			// Without a router, the line runs between the points where the line through both
			// centres leaves each vertex's box.
			Rectangle a = from.getBounds();
			Rectangle b = to.getBounds();
			Point ca = new Point((int) a.getCenterX(), (int) a.getCenterY());
			Point cb = new Point((int) b.getCenterX(), (int) b.getCenterY());
			// Example: boxes (0, 0, 100, 50) and (200, 0, 100, 50) have centres (50, 25) and (250,
			// 25), so the points are (100, 25) and (200, 25).
			setControlPoints(List.of(border(a, cb), border(b, ca)));
		}

		synchronized Point middle()
		{
			if (points.isEmpty())
			{
				return new Point();
			}
			// Averages point size/2 and the one before it, not the middle by length; example: four
			// points give the midpoint of points 1 and 2, three points that of points 0 and 1. One
			// point gives that point, none gives (0, 0).
			int i = points.size() / 2;
			Point b = points.get(i);
			Point a = points.get(Math.max(0, i - 1));
			return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
		}

		private Point nearest(Point p)
		{
			if (points.size() < 2)
			{
				// With fewer than two points there is no segment: the only point is returned, or p
				// itself when there are none.
				return points.isEmpty() ? p : new Point(points.get(0));
			}
			Point best = null;
			double bestDist = Double.MAX_VALUE;
			for (int i = 1; i < points.size(); i++)
			{
				Point a = points.get(i - 1);
				Point b = points.get(i);
				double dx = b.x - a.x;
				double dy = b.y - a.y;
				double len = dx * dx + dy * dy;
				// t projects p onto the segment and is clamped to 0..1 so the result stays between
				// a and b, and a zero-length segment uses a; example: a (0, 0), b (10, 0) and p
				// (4, 3) give t 0.4 and q (4, 0).
				double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len));
				Point q = new Point((int) Math.round(a.x + t * dx), (int) Math.round(a.y + t * dy));
				double d = q.distance(p);
				if (d < bestDist)
				{
					bestDist = d;
					best = q;
				}
			}
			return best;
		}
	}

	private static Shape outline(LocalVertex v)
	{
		// The vertex's drawable gives its shape for the current bounds.
		return v.getDrawable().getOutline(v.getBounds());
	}

	private static Point remap(Point p, Rectangle oldBounds, Rectangle newBounds)
	{
		// Keeps the point's relative place in the box; example: (150, 25) in old bounds (100, 0,
		// 100, 50) has rx and ry 0.5, so in new bounds (300, 100, 200, 100) it becomes (400, 150).
		// A zero width or height puts the point in the middle on that axis.
		double rx = oldBounds.width == 0 ? 0.5 : (p.x - oldBounds.x) / (double) oldBounds.width;
		double ry = oldBounds.height == 0 ? 0.5 : (p.y - oldBounds.y) / (double) oldBounds.height;
		return new Point((int) Math.round(newBounds.x + rx * newBounds.width), (int) Math.round(newBounds.y + ry * newBounds.height));
	}

	/** The point where the line from the centre of r towards p leaves r. */
	private static Point border(Rectangle r, Point p)
	{
		double cx = r.getCenterX();
		double cy = r.getCenterY();
		double dx = p.x - cx;
		double dy = p.y - cy;
		if (dx == 0 && dy == 0)
		{
			return new Point((int) cx, (int) cy);
		}
		// sx and sy scale the direction to a vertical and a horizontal side; the smaller factor is
		// the side reached first, and an axis with no movement never limits it.
		double sx = dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx);
		double sy = dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy);
		double s = Math.min(sx, sy);
		return new Point((int) Math.round(cx + dx * s), (int) Math.round(cy + dy * s));
	}
}
