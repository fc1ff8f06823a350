/*
 * Loads one model of a workspace from the local database and keeps its titles, people by role,
 * symbols, vertices and edges in memory. load() reads them in order: the model row, titles,
 * people, symbols, vertices, vertex labels, edges, edge points and edge labels, then layer types;
 * each step needs the maps built by the steps before it. Adding, removing and restoring vertices
 * and edges write to the database at once and then fire a change. save() rewrites titles, symbols,
 * vertices and edges in one transaction. The collections are guarded by the model's monitor, and
 * the getters return copies.
 */
package se.pelrabex.extensions.store.local;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEditState;
import se.pelrabex.extensions.store.MTLayer;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTSubscriber;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A loaded model of a local repository with its vertices, edges, symbols and layers.
 */
class LocalModel extends LocalModelHeader implements MTCompleteModel
{
	static final String DEFAULT_ROUTER = "se.pelrabex.mt.router.def.router";

	private final LocalWorkspace workspace;
	/**
	 * Titles keyed by language id.
	 */
	private final Map<Long, String> titles = new HashMap<>();
	/**
	 * People keyed by role name, each list ordered by name as loaded.
	 */
	private final Map<String, List<LocalPerson>> people = new HashMap<>();
	/**
	 * Symbols placed in this model, keyed by symbol id; save() writes each of them.
	 */
	private final Map<Long, LocalSymbol> symbols = new HashMap<>();
	/**
	 * In z-order then id after load; new and restored vertices are appended.
	 */
	private final List<LocalVertex> vertices = new ArrayList<>();
	private final List<LocalEdge> edges = new ArrayList<>();
	/**
	 * Replaced by each getLayers call; layerOf reads whatever list was fetched last.
	 */
	private volatile List<MTLayerType> layerTypes;
	private long parentSymbolID;

	private LocalModel(LocalWorkspace workspace, long id, String typeID, String prefix, WorkflowState state)
	{
		super(id, null, typeID, prefix, state);
		this.workspace = workspace;
	}

	static LocalModel load(LocalWorkspace workspace, long id) throws MTAccessException
	{
		LocalRepository repo = workspace.getRepository();
		Db db = repo.getDb();
		// Matches the workspace as well, so an id from another workspace gives null and the
		// exception below.
		LocalModel m = db.first("SELECT type_id, prefix, workflow_state, parent_symbol_id FROM model WHERE id = ? AND workspace_id = ?", rs ->
		{
			// A state name not in WorkflowState makes valueOf throw, and the load fails.
			LocalModel loaded = new LocalModel(workspace, id, rs.getString(1), rs.getString(2), WorkflowState.valueOf(rs.getString(3)));
			// getLong returns 0 for SQL NULL, so a model with no parent symbol gets 0.
			loaded.parentSymbolID = rs.getLong(4);
			return loaded;
		}, id, workspace.getID());
		if (m == null)
		{
			throw new MTAccessException("No model " + id + " in workspace " + workspace.getName());
		}
		// Called for the mapper's side effect of filling the map; the returned list is not used.
		db.list("SELECT language_id, title FROM model_title WHERE model_id = ?", rs -> m.titles.put(rs.getLong(1), rs.getString(2)), id);
		db.list("SELECT role, name FROM model_person WHERE model_id = ? ORDER BY name",
			rs -> m.people.computeIfAbsent(rs.getString(1), k -> new ArrayList<>()).add(new LocalPerson(rs.getString(2))), id);
		// Loaded before the vertices so each vertex row can find its symbol; the map holds one
		// entry per id, so vertices of the same symbol share one object.
		m.symbols.putAll(LocalSymbol.load(workspace, "SELECT symbol_id FROM vertex WHERE model_id = ?", id));
		Map<Long, LocalVertex> byID = new HashMap<>();
		// Lowest z_order first, with ties broken by id.
		db.list("SELECT id, uuid, symbol_id, variant_id, x, y, w, h, z_order, center_label, show_label, locked_proportions, size_ratio, frozen, holder, "
			+ "label_color, label_font, fill_color, border_color, border_width, image_url FROM vertex WHERE model_id = ? ORDER BY z_order, id", rs ->
		{
			LocalVertex v = new LocalVertex(m, rs.getLong(1), rs.getString(2), m.symbols.get(rs.getLong(3)), rs.getString(4),
				new Rectangle(rs.getInt(5), rs.getInt(6), rs.getInt(7), rs.getInt(8)));
			v.read(rs);
			m.vertices.add(v);
			byID.put(v.getID(), v);
			return v;
		}, id);
		// The join limits labels to this model's vertices, all of which the previous pass put into
		// byID.
		db.list("SELECT l.vertex_id, l.language_id, l.x, l.y, l.w, l.h FROM vertex_label l JOIN vertex v ON v.id = l.vertex_id WHERE v.model_id = ?",
			rs -> byID.get(rs.getLong(1)).putLabel(rs.getLong(2), new Rectangle(rs.getInt(3), rs.getInt(4), rs.getInt(5), rs.getInt(6))), id);
		Map<Long, LocalEdge> edgeByID = new HashMap<>();
		db.list("SELECT id, uuid, type_id, from_vertex_id, to_vertex_id, router_id, hide_arrow, stroke_color, stroke_width, label_color, label_font "
			+ "FROM edge WHERE model_id = ? ORDER BY id", rs ->
		{
			// The endpoints are resolved through byID, so the vertex pass must come first.
			LocalEdge e = new LocalEdge(m, rs.getLong(1), rs.getString(2), rs.getString(3), byID.get(rs.getLong(4)), byID.get(rs.getLong(5)),
				rs.getString(6));
			e.read(rs);
			m.edges.add(e);
			edgeByID.put(e.getID(), e);
			return e;
		}, id);
		// Ordered by edge and then idx, so addLoadedPoint appends each edge's points in path
		// order.
		db.list("SELECT p.edge_id, p.x, p.y FROM edge_point p JOIN edge e ON e.id = p.edge_id WHERE e.model_id = ? ORDER BY p.edge_id, p.idx",
			rs -> edgeByID.get(rs.getLong(1)).addLoadedPoint(new Point(rs.getInt(2), rs.getInt(3))), id);
		db.list("SELECT l.edge_id, l.language_id, l.title, l.translated, l.x, l.y, l.w, l.h FROM edge_label l JOIN edge e ON e.id = l.edge_id "
			+ "WHERE e.model_id = ?", rs ->
		{
			// Width is read before wasNull because wasNull refers to the last column read; a NULL
			// width gives getInt 0 and wasNull true, so r is null and the label has a title but no
			// stored bounds.
			int w = rs.getInt(7);
			Rectangle r = rs.wasNull() ? null : new Rectangle(rs.getInt(5), rs.getInt(6), w, rs.getInt(8));
			edgeByID.get(rs.getLong(1)).putLabel(rs.getLong(2), rs.getString(3), rs.getBoolean(4), r);
			return r;
		}, id);
		// Fetched here so layerOf works before any getLayers call.
		m.layerTypes = repo.layerTypes(m.typeID);
		return m;
	}

	/**
	 * Deletes and re-inserts in one transaction, so an owner keeps at most one row per name; a
	 * null value only removes the attribute.
	 */
	static void writeAttribute(Db db, String kind, long id, String name, String value) throws MTAccessException
	{
		db.transaction(() ->
		{
			db.update("DELETE FROM attribute WHERE owner_kind = ? AND owner_id = ? AND name = ?", kind, id, name);
			if (value != null)
			{
				db.update("INSERT INTO attribute (owner_kind, owner_id, name, val) VALUES (?, ?, ?, ?)", kind, id, name, value);
			}
		});
	}

	LocalRepository getRepository()
	{
		return workspace.getRepository();
	}

	@Override
	public synchronized String getTitle()
	{
		LocalRepository repo = getRepository();
		// A missing or empty title for this language falls back to the default language, and then
		// to "". For example, titles {1: "", 2: "Flow"} with id 1 from languageID(null) and 2 for
		// the default give "Flow".
		String title = titles.get(repo.languageID(null));
		if (title == null || title.isEmpty())
		{
			title = titles.get(repo.languageID(repo.getDefaultLanguage()));
		}
		return title == null ? "" : title;
	}

	@Override
	public ModelType getType()
	{
		return Types.modelType(typeID);
	}

	/** The union of the vertices, their labels and the edge paths; empty at the origin for an empty model. */
	@Override
	public Rectangle getBounds()
	{
		Rectangle r = null;
		for (LocalVertex v : getVertexList())
		{
			r = union(r, v.getBounds());
			if (v.isShowLabel())
			{
				// A vertex label counts only while it is shown.
				r = union(r, v.getLabelBounds());
			}
		}
		for (LocalEdge e : getEdgeList())
		{
			r = union(r, e.getPath().getPathBounds());
		}
		return r == null ? new Rectangle() : r;
	}

	private static Rectangle union(Rectangle r, Rectangle other)
	{
		// The first rectangle is copied and Rectangle.union returns a new rectangle, so a vertex's
		// own bounds are never altered.
		return r == null ? new Rectangle(other) : r.union(other);
	}

	synchronized List<LocalVertex> getVertexList()
	{
		// Copies under the lock so callers can iterate without holding it while other threads add
		// or remove.
		return new ArrayList<>(vertices);
	}

	synchronized List<LocalEdge> getEdgeList()
	{
		return new ArrayList<>(edges);
	}

	@Override
	public Collection<MTCompleteVertex> getVertices()
	{
		// The extra copy widens the element type to the interface.
		return new ArrayList<>(getVertexList());
	}

	@Override
	public Collection<MTCompleteEdge> getEdges()
	{
		return new ArrayList<>(getEdgeList());
	}

	/** One layer per layer type of the model type, and last the layer of the symbols that no layer type names. */
	@Override
	public List<MTLayer> getLayers()
	{
		// Fetches the layer types again on each call and keeps them for layerOf.
		layerTypes = Db.unchecked(() -> getRepository().layerTypes(typeID));
		List<MTLayer> result = new ArrayList<>();
		for (MTLayerType t : layerTypes)
		{
			result.add(new LocalLayer(t));
		}
		// The layer with no layer type is always last.
		result.add(new LocalLayer(null));
		return result;
	}

	MTLayer layerOf(String symbolTypeID)
	{
		for (MTLayerType t : layerTypes)
		{
			// The first layer type that lists the symbol type wins. LocalLayer equals by layer
			// type, so the new instance equals the matching one from getLayers.
			if (((LocalLayerType) t).getSymbolTypeIDs().contains(symbolTypeID))
			{
				return new LocalLayer(t);
			}
		}
		return new LocalLayer(null);
	}

	static boolean isEditable(WorkflowState state)
	{
		// Only these four workflow states allow edits.
		return state == WorkflowState.DRAFT || state == WorkflowState.NEW || state == WorkflowState.EDITABLE || state == WorkflowState.UNDER_REVISION;
	}

	@Override
	public MTEditState getEditState()
	{
		// The negated workflow check and the workspace lock are both passed to MTEditState, whose
		// isEditable() is what checkEditable tests.
		return new MTEditState(true, !isEditable(state), workspace.isLocked());
	}

	@Override
	public boolean canUserRead(MTUser user)
	{
		// Any non-null user may read.
		return user != null;
	}

	private synchronized List<LocalPerson> people(String role)
	{
		// A role with no people gives an empty list, and callers always get a copy.
		return new ArrayList<>(people.getOrDefault(role, List.of()));
	}

	@Override
	public Collection<? extends MTUserHeader> getApprovers()
	{
		return people("APPROVER");
	}

	@Override
	public Collection<? extends MTUserHeader> getReviewers()
	{
		return people("REVIEWER");
	}

	@Override
	public Collection<? extends MTUserHeader> getMaintainers()
	{
		return people("MAINTAINER");
	}

	@Override
	public Collection<MTSubscriber> getSubscribers()
	{
		// A new list is needed because a List of LocalPerson is not a Collection of MTSubscriber;
		// the copy relies on LocalPerson being an MTSubscriber.
		return new ArrayList<>(people("SUBSCRIBER"));
	}

	private void checkEditable() throws MTAccessException
	{
		if (!getEditState().isEditable())
		{
			throw new MTAccessException("The model " + getTitle() + " cannot be edited");
		}
	}

	/** Places the symbol in the model with the variant (the symbol's own when null). */
	@Override
	public MTCompleteVertex addVertex(MTSymbol symbol, SymbolVariant variant, Rectangle bounds) throws MTAccessException
	{
		checkEditable();
		LocalSymbol s;
		// The lock covers only the map lookup; any database load below runs outside it.
		synchronized (this)
		{
			s = symbols.get(symbol.getID());
		}
		if (s == null)
		{
			// The query selects the given id as a constant, so exactly that symbol is loaded; no
			// row gives null and the exception.
			s = LocalSymbol.load(workspace, "SELECT CAST(? AS BIGINT)", symbol.getID()).get(symbol.getID());
			if (s == null)
			{
				throw new MTAccessException("No symbol " + symbol.getID());
			}
		}
		// A given variant wins over the symbol's own.
		String variantID = variant != null ? variant.getID() : s.getVariantID();
		// A symbol with no variant of its own takes the given one and is written at once in its
		// own transaction.
		if (variant != null && s.getVariantID() == null)
		{
			s.setTypeAndVariant(s.getTypeID(), variantID);
			LocalSymbol ls = s;
			getRepository().getDb().transaction(() -> ls.write(getRepository().getDb()));
		}
		String uuid = UUID.randomUUID().toString();
		int z;
		synchronized (this)
		{
			// One above the highest current z-order, or 0 for an empty model; z-orders 0 and 3
			// give 4.
			z = vertices.stream().mapToInt(LocalVertex::getZOrder).max().orElse(-1) + 1;
		}
		// The row is inserted first so the generated id can be used for the in-memory vertex.
		long id = getRepository().getDb().insert("INSERT INTO vertex (uuid, model_id, symbol_id, variant_id, x, y, w, h, z_order) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", uuid, getID(), s.getID(), variantID, bounds.x, bounds.y, bounds.width, bounds.height, z);
		LocalVertex v = new LocalVertex(this, id, uuid, s, variantID, new Rectangle(bounds));
		v.setZOrder(z);
		synchronized (this)
		{
			// Registers the symbol so save() writes it.
			symbols.put(s.getID(), s);
			vertices.add(v);
		}
		getRepository().getStore().fireChange(this);
		return v;
	}

	/**
	 * Connects the vertices with the router (the default router when null and installed, else none); without control points
	 * the router (or a straight line) makes them.
	 */
	@Override
	public MTCompleteEdge addEdge(EdgeType type, EdgeRouter routerOrNull, MTCompleteVertex from, MTCompleteVertex to, List<Point> controlPoints)
		throws MTAccessException
	{
		checkEditable();
		// When no router is given and Types has no default router, routerID stays null.
		EdgeRouter router = routerOrNull != null ? routerOrNull : Types.router(DEFAULT_ROUTER);
		String routerID = router == null ? null : router.getID();
		String uuid = UUID.randomUUID().toString();
		long id = getRepository().getDb().insert("INSERT INTO edge (uuid, model_id, type_id, from_vertex_id, to_vertex_id, router_id) "
			+ "VALUES (?, ?, ?, ?, ?, ?)", uuid, getID(), type.getID(), ((LocalVertex) from).getID(), ((LocalVertex) to).getID(), routerID);
		LocalEdge e = new LocalEdge(this, id, uuid, type.getID(), (LocalVertex) from, (LocalVertex) to, routerID);
		// With null, zero or one control point the router computes the path; two or more are used
		// as given.
		if (controlPoints != null && controlPoints.size() >= 2)
		{
			e.getPath().setControlPoints(controlPoints);
		}
		else
		{
			e.getPath().route();
		}
		synchronized (this)
		{
			edges.add(e);
		}
		// The row holds only the basic columns, so write(db) stores the rest of the edge's state,
		// including the path set above.
		Db db = getRepository().getDb();
		db.transaction(() -> e.write(db));
		getRepository().getStore().fireChange(this);
		return e;
	}

	/** Removes the vertex and its edges from the model; the symbol stays in the workspace. */
	@Override
	public void removeVertex(MTCompleteVertex vertex) throws MTAccessException
	{
		checkEditable();
		LocalVertex v = (LocalVertex) vertex;
		// Iterates a copy because removeEdge changes the edge list. Each edge is removed in its
		// own transaction with its own change event before the vertex row is touched.
		for (LocalEdge e : getEdgeList())
		{
			if (e.getFrom() == v || e.getTo() == v)
			{
				removeEdge(e);
			}
		}
		Db db = getRepository().getDb();
		db.transaction(() ->
		{
			// Label rows are deleted before the vertex row they belong to.
			db.update("DELETE FROM vertex_label WHERE vertex_id = ?", v.getID());
			db.update("DELETE FROM vertex WHERE id = ?", v.getID());
		});
		synchronized (this)
		{
			// The vertex's symbol stays in the symbols map.
			vertices.remove(v);
		}
		getRepository().getStore().fireChange(this);
	}

	@Override
	public void removeEdge(MTCompleteEdge edge) throws MTAccessException
	{
		checkEditable();
		long id = edge.getID();
		Db db = getRepository().getDb();
		db.transaction(() ->
		{
			// Points and labels are deleted before the edge row.
			db.update("DELETE FROM edge_point WHERE edge_id = ?", id);
			db.update("DELETE FROM edge_label WHERE edge_id = ?", id);
			db.update("DELETE FROM edge WHERE id = ?", id);
		});
		synchronized (this)
		{
			edges.remove(edge);
		}
		getRepository().getStore().fireChange(this);
	}

	@Override
	public void restoreVertex(MTCompleteVertex vertex) throws MTAccessException
	{
		checkEditable();
		LocalVertex v = (LocalVertex) vertex;
		Db db = getRepository().getDb();
		Rectangle b = v.getBounds();
		db.transaction(() ->
		{
			// Re-inserts the vertex with its own id and uuid, so edges restored afterwards can
			// point at it again; write(db) then stores the remaining fields.
			db.update("INSERT INTO vertex (id, uuid, model_id, symbol_id, x, y, w, h) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", v.getID(), v.getUUID(), getID(),
				v.getSymbol().getID(), b.x, b.y, b.width, b.height);
			v.write(db);
		});
		synchronized (this)
		{
			symbols.put(v.getSymbol().getID(), (LocalSymbol) v.getSymbol());
			// The vertex is appended, not returned to its old list position.
			vertices.add(v);
		}
		getRepository().getStore().fireChange(this);
	}

	@Override
	public void restoreEdge(MTCompleteEdge edge) throws MTAccessException
	{
		checkEditable();
		LocalEdge e = (LocalEdge) edge;
		Db db = getRepository().getDb();
		db.transaction(() ->
		{
			// The original id is kept, so both endpoint vertices must exist in the table first.
			db.update("INSERT INTO edge (id, uuid, model_id, type_id, from_vertex_id, to_vertex_id) VALUES (?, ?, ?, ?, ?, ?)", e.getID(), e.getUUID(),
				getID(), e.getType().getID(), ((LocalVertex) e.getFrom()).getID(), ((LocalVertex) e.getTo()).getID());
			e.write(db);
		});
		synchronized (this)
		{
			edges.add(e);
		}
		getRepository().getStore().fireChange(this);
	}

	/** Writes the titles, symbols, vertices and edges of the model. */
	@Override
	public void save() throws MTAccessException
	{
		checkEditable();
		Db db = getRepository().getDb();
		Map<Long, String> t;
		List<LocalSymbol> s;
		synchronized (this)
		{
			// Titles and symbols are copied under the lock, and the copies are written without
			// holding it.
			t = new HashMap<>(titles);
			s = new ArrayList<>(symbols.values());
		}
		db.transaction(() ->
		{
			// All title rows are replaced, so a language removed from the map loses its title.
			db.update("DELETE FROM model_title WHERE model_id = ?", getID());
			for (Map.Entry<Long, String> e : t.entrySet())
			{
				db.update("INSERT INTO model_title (model_id, language_id, title) VALUES (?, ?, ?)", getID(), e.getKey(), e.getValue());
			}
			for (LocalSymbol symbol : s)
			{
				symbol.write(db);
			}
			for (LocalVertex v : getVertexList())
			{
				v.write(db);
			}
			for (LocalEdge e : getEdgeList())
			{
				e.write(db);
			}
		});
		// Fired only after the transaction returns without an exception.
		getRepository().getStore().fireChange(this);
	}

	/** The id of the symbol the model is a breakdown of, 0 for none. */
	long getParentSymbolID()
	{
		return parentSymbolID;
	}
}
