/*
 * Keeps the editing state of one diagram page over a loaded model. That state covers the symbol
 * and edge types gathered from every extension that lists the model type, the page's layer types
 * sorted by z-order with a visibility set and opacities, and the move or resize being dragged. Hit
 * tests walk the visible vertices from the top of the stacking order, and the visible edges
 * segment by segment. Attribute edits go through change, which snapshots the touched items into a
 * StateEdit, applies the change, snapshots again, queues saves and fires modelChanged. Additions
 * and removals use StructureEdit, and store failures inside edits surface as ValidationException.
 */
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.function.Consumer;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.router.StraightEdgeRouter;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.mt.shell.modeling.ValidationException;
import se.pelrabex.mt.shell.modeling.impl.edit.AddSymbolEdit;
import se.pelrabex.mt.shell.modeling.selection.impl.DefaultSelection;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoableEdit;

import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEditState;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayer;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;
import se.pelrabex.extensions.type.rule.ModelingRules;
import se.pelrabex.extensions.ui.modeling.ModelListener;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.ModelingModelEvent;
import se.pelrabex.mt.shell.modeling.ModelingModelListener;
import se.pelrabex.mt.shell.modeling.impl.edit.MoveEdit;
import se.pelrabex.mt.shell.modeling.impl.edit.ResizeEdit;
import se.pelrabex.mt.shell.modeling.impl.snap.SnapManager;

/**
 * The editing model of one diagram page over the store's loaded model: the symbol and edge types of its model type, its
 * layers, hit-testing and the edits. Every edit method performs the change and returns the undoable edit of it, already done.
 */
public class DefaultModelingModel implements ModelingModel
{
	/**
	 * Id for plain changes; modelLoaded and languageChanged events carry it too.
	 */
	private static final int MODEL_CHANGED = 0;
	static final int LAYER_TYPES_CHANGED = 5;
	static final int LAYER_VISIBILITY_CHANGED = 6;
	/** Event id: a layer's appearance (opacity, order) changed. */
	static final int LAYER_CHANGED = 7;
	/** Event id: select the selection of the event. */
	static final int SELECT = 8;
	/** Event id: the vertices of the event's selection moved to another layer. */
	static final int VERTICES_MOVED_TO_LAYER = 13;
	/**
	 * Symbol attribute that holds this model's id as a decimal string; setModelAsHome writes it
	 * and a StateEdit restores it.
	 */
	private static final String HOME_MODEL = "homeModel";
	/**
	 * Height in model units of the label that addOutput puts above a new symbol.
	 */
	private static final int LABEL_HEIGHT = 20;

	/**
	 * Handed out only as a copy by getMaximumModelSize, so callers cannot change the shared limit.
	 */
	private static final Dimension MAXIMUM_MODEL_SIZE = new Dimension(20000, 20000);
	static final Font DEFAULT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	private static final Color DEFAULT_FONT_COLOR = Color.BLACK;
	// distance in model units within which a point hits an edge
	private static final double EDGE_HIT_DISTANCE = 4;

	private final EventListenerList listeners = new EventListenerList();
	private final MTStore store;
	private MTCompleteModel modelData;
	private final ModelType modelType;
	/**
	 * Insertion-ordered, so types keep the order of the extensions that contributed them, and a
	 * type offered by two extensions is kept once.
	 */
	private final Set<SymbolType> symbolTypes = new LinkedHashSet<SymbolType>();
	private final Set<EdgeType> edgeTypes = new LinkedHashSet<EdgeType>();
	private final List<MTLayerType> layerTypes = new ArrayList<MTLayerType>();
	/**
	 * Holds membership only; getVisibleLayerTypes takes its order from layerTypes.
	 */
	private final Set<MTLayerType> visibleLayerTypes = new HashSet<MTLayerType>();
	/**
	 * Only dimmed layer types have an entry here; getLayerTypeOpacity falls back to 1.
	 */
	private final Map<MTLayerType, Float> layerOpacities = new HashMap<MTLayerType, Float>();
	private MTRemoteChangeHandler defaultErrorHandler;
	/**
	 * These lists stay empty until the owner hands them in through the setters.
	 */
	private List<DrawableFactory> drawableFactories = Collections.emptyList();
	private List<ModelingLookAndFeel> lookAndFeels = Collections.emptyList();
	private List<ModelListener> modelListeners = Collections.emptyList();
	private List<ModelingRules> modelingRules = Collections.emptyList();
	private final SnapManager snapManager;
	/**
	 * moveEdit is set only between startMove and finishMove or cancelMove. resizeEdit and
	 * resizeDirection are set only between startResize and finishResize or cancelResize. While
	 * they are null, move and resize do nothing.
	 */
	private MoveEdit moveEdit;
	private ResizeEdit resizeEdit;
	private ModelingModel.Direction resizeDirection;

	/**
	 * Builds the model of a loaded model; the symbol and edge types are those of the extensions that provide its model type,
	 * and moves by mouse snap with the snap manager's snap of the model.
	 */
	public DefaultModelingModel(MTStore store, MTCompleteModel modelData, Collection<? extends ModelExtension> extensions,
			SnapManager snapManager) throws MTAccessException
	{
		this.store = store;
		this.snapManager = snapManager;
		this.modelData = modelData;
		this.modelType = modelData.getType();
		// Every extension that lists this model type contributes all of its symbol and edge types.
		for (ModelExtension extension : extensions)
		{
			if (extension.getModelTypes().contains(modelType))
			{
				symbolTypes.addAll(extension.getSymbolTypes());
				edgeTypes.addAll(extension.getEdgeTypes());
			}
		}
		layerTypes.addAll(store.getCurrentRepository().getLayerTypes(modelType));
		// Sorting by z-order here gives getVisibleLayerTypes and getHiddenLayerTypes their
		// stacking order; addLayerType and setLayerZOrder sort again to keep it.
		layerTypes.sort(Comparator.comparingInt(MTLayerType::getZOrder));
		for (MTLayerType type : layerTypes)
		{
			// Initial visibility comes from the layer type; after that only this page's set
			// changes.
			if (type.isVisible())
			{
				visibleLayerTypes.add(type);
			}
		}
	}

	@Override
	public void addModelingModelListener(ModelingModelListener listener)
	{
		listeners.add(ModelingModelListener.class, listener);
	}

	@Override
	public void removeModelingModelListener(ModelingModelListener listener)
	{
		if (listener != null)
		{
			listeners.remove(ModelingModelListener.class, listener);
		}
	}

	public void fireModelChanged()
	{
		fireModelChanged(MODEL_CHANGED);
	}

	private void fireModelChanged(int id)
	{
		// Off the event thread, the call reposts itself with the same id and returns at once.
		// Listeners on this path therefore always run on the event thread, later than the caller.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(() -> fireModelChanged(id));
			return;
		}
		// The language is read when the event is delivered, not when the change happened.
		ModelingModelEvent evt = new ModelingModelEvent(this, id, null, getLanguage());
		for (ModelingModelListener l : listeners.getListeners(ModelingModelListener.class))
		{
			l.modelChanged(evt);
		}
	}

	public void fireModelLoaded()
	{
		// Unlike fireModelChanged(int), this, setLanguage and the three-argument fire call
		// listeners on the caller's thread.
		ModelingModelEvent evt = new ModelingModelEvent(this, MODEL_CHANGED, null, getLanguage());
		for (ModelingModelListener l : listeners.getListeners(ModelingModelListener.class))
		{
			l.modelLoaded(evt);
		}
	}

	/**
	 * Tells the listeners that the model is shown in the language now.
	 */
	public void setLanguage(MTLanguage language)
	{
		// The language rides only in the event; getLanguage keeps reading the store's current
		// language.
		ModelingModelEvent evt = new ModelingModelEvent(this, MODEL_CHANGED, null, language);
		for (ModelingModelListener l : listeners.getListeners(ModelingModelListener.class))
		{
			l.languageChanged(evt);
		}
	}

	@Override
	public MTRemoteChangeHandler getDefaultErrorHandler()
	{
		return defaultErrorHandler;
	}

	@Override
	public void setDefaultErrorHandler(MTRemoteChangeHandler handler)
	{
		this.defaultErrorHandler = handler;
	}

	public void setDrawableFactories(List<DrawableFactory> factories)
	{
		this.drawableFactories = factories;
	}

	public List<ModelingLookAndFeel> getModelingLookAndFeels()
	{
		return lookAndFeels;
	}

	public void setModelingLookAndFeels(List<ModelingLookAndFeel> lookAndFeels)
	{
		this.lookAndFeels = lookAndFeels;
	}

	public void setModelListeners(List<ModelListener> modelListeners)
	{
		this.modelListeners = modelListeners;
	}

	public List<ModelingRules> getModelingRules()
	{
		return modelingRules;
	}

	public void setModelingRules(List<ModelingRules> rules)
	{
		this.modelingRules = rules;
	}

	/**
	 * Loads the model again from the store and tells the listeners.
	 */
	@Override
	public void reload()
	{
		try
		{
			// The returned model replaces modelData for every later call on this page.
			modelData = store.getCurrentWorkspace().loadModel(modelData);
		}
		catch (MTAccessException ex)
		{
			// On failure the old model stays and no event fires. The error is shown only when a
			// handler was set.
			if (defaultErrorHandler != null)
			{
				defaultErrorHandler.showError(Babel.getInstance().getLanguageBundle().getString("DefaultModelingModel.reloadError"), ex.getMessage());
			}
			return;
		}
		fireModelLoaded();
	}

	/**
	 * Local repositories hold no edit lock on a model, so there is nothing to release.
	 */
	@Override
	public void releaseLock()
	{
	}

	@Override
	public MTCompleteModel getModelData()
	{
		return modelData;
	}

	@Override
	public ModelType getModelType()
	{
		return modelType;
	}

	@Override
	public MTLanguage getLanguage()
	{
		return store.getCurrentLanguage();
	}

	public List<MTLanguage> getLanguages()
	{
		return store.getCurrentRepository().getLanguages();
	}

	@Override
	public MTEditState getEditState()
	{
		return modelData.getEditState();
	}

	@Override
	public Collection<SymbolType> getSymbolTypes()
	{
		return Collections.unmodifiableSet(symbolTypes);
	}

	public Collection<EdgeType> getEdgeTypes()
	{
		return Collections.unmodifiableSet(edgeTypes);
	}

	@Override
	public Dimension getMaximumModelSize()
	{
		return new Dimension(MAXIMUM_MODEL_SIZE);
	}

	public Dimension getDefaultSize(SymbolVariant variant)
	{
		// Returns a copy, so callers may change it freely.
		return new Dimension(variant.getDefaultSize());
	}

	public Font getDefaultFont()
	{
		return DEFAULT_FONT;
	}

	public Color getDefaultFontColor()
	{
		return DEFAULT_FONT_COLOR;
	}

	/**
	 * The topmost visible vertex at the point, a preferred one first; with includeLabels a hit on a shown label counts.
	 */
	@Override
	public MTCompleteVertex getVertex(Point p, boolean includeLabels, Collection<MTCompleteVertex> preferred)
	{
		List<MTCompleteVertex> vertices = getVisibleVertices();
		MTCompleteVertex hit = null;
		// Walking from the end visits the highest z-order first, so the first hit is the topmost
		// vertex, yet a preferred vertex anywhere under the point still wins. Example: with order
		// A, B, C, the point inside A and C, and A preferred, C becomes hit and then A is
		// returned.
		for (int i = vertices.size() - 1; i >= 0; i--)
		{
			MTCompleteVertex v = vertices.get(i);
			if (isHit(v, p, includeLabels))
			{
				if (preferred.contains(v))
				{
					return v;
				}
				if (hit == null)
				{
					hit = v;
				}
			}
		}
		return hit;
	}

	private boolean isHit(MTCompleteVertex v, Point p, boolean includeLabels)
	{
		// A hit on the symbol's bounds counts even without includeLabels. The label counts only
		// when asked for, shown and non-null.
		if (v.getBounds().contains(p))
		{
			return true;
		}
		Rectangle label = v.getLabelBounds();
		return includeLabels && isLabelVisible(v) && label != null && label.contains(p);
	}

	/**
	 * The visible edge at the point, a preferred one first; with includeLabels a hit on its label counts.
	 */
	@Override
	public MTCompleteEdge getEdge(Point p, boolean includeLabels, Collection<MTCompleteEdge> preferred)
	{
		MTCompleteEdge hit = null;
		// Edges have no stacking order here, so the first hit in getVisibleEdges order wins unless
		// a preferred edge is also hit.
		for (MTCompleteEdge edge : getVisibleEdges())
		{
			Rectangle label = edge.getLabelBounds();
			if (isOnPath(edge, p) || (includeLabels && label != null && label.contains(p)))
			{
				if (preferred.contains(edge))
				{
					return edge;
				}
				if (hit == null)
				{
					hit = edge;
				}
			}
		}
		return hit;
	}

	private boolean isOnPath(MTCompleteEdge edge, Point p)
	{
		// Each pair of consecutive control points forms one segment, so a path of one point has
		// none and never hits. Example: segment (0,0)-(10,0) and point (5,3) are 3 apart, within
		// EDGE_HIT_DISTANCE 4, so the edge is hit. Point (5,5) is 5 apart and misses.
		Iterator<Point> it = edge.getPath().getControlPoints().iterator();
		if (!it.hasNext())
		{
			return false;
		}
		Point prev = it.next();
		while (it.hasNext())
		{
			Point next = it.next();
			if (Line2D.ptSegDist(prev.x, prev.y, next.x, next.y, p.x, p.y) <= EDGE_HIT_DISTANCE)
			{
				return true;
			}
			prev = next;
		}
		return false;
	}

	@Override
	public Point[] getSegment(Point p)
	{
		for (MTCompleteEdge edge : getVisibleEdges())
		{
			// The first visible edge whose path reports a segment at the point wins; null means no
			// edge has one there.
			Point[] segment = edge.getPath().getSegment(p);
			if (segment != null)
			{
				return segment;
			}
		}
		return null;
	}

	/**
	 * The visible vertices lying inside the area (their labels too with includeLabels), in stacking order.
	 */
	@Override
	public Collection<MTCompleteVertex> getVertices(Rectangle area, boolean includeLabels)
	{
		List<MTCompleteVertex> result = new ArrayList<MTCompleteVertex>();
		for (MTCompleteVertex v : getVisibleVertices())
		{
			Rectangle label = v.getLabelBounds();
			// The whole bounds must lie inside the area. The label is checked only with
			// includeLabels and only when it is shown and non-null, so a hidden label never
			// excludes a vertex.
			if (area.contains(v.getBounds()) && (!includeLabels || !isLabelVisible(v) || label == null || area.contains(label)))
			{
				result.add(v);
			}
		}
		return result;
	}

	/**
	 * The visible edges whose path lies inside the area (their labels too with includeLabels).
	 */
	public Collection<MTCompleteEdge> getEdges(Rectangle area, boolean includeLabels)
	{
		List<MTCompleteEdge> result = new ArrayList<MTCompleteEdge>();
		for (MTCompleteEdge edge : getVisibleEdges())
		{
			Rectangle label = edge.getLabelBounds();
			// Uses the bounds of the whole path, so an edge partly outside the area is left out.
			// With includeLabels, a label the edge has must also fit.
			if (area.contains(edge.getPath().getPathBounds()) && (!includeLabels || label == null || area.contains(label)))
			{
				result.add(edge);
			}
		}
		return result;
	}

	/**
	 * The vertices on visible layers, in stacking order (lowest first).
	 */
	@Override
	public List<MTCompleteVertex> getVisibleVertices()
	{
		List<MTCompleteVertex> result = new ArrayList<MTCompleteVertex>();
		for (MTCompleteVertex v : modelData.getVertices())
		{
			if (isVisible(v))
			{
				result.add(v);
			}
		}
		// List.sort is stable, so vertices with equal z-order keep the model's order; getVertex
		// and moveOnDepth rely on this ordering.
		result.sort(Comparator.comparingInt(MTCompleteVertex::getZOrder));
		return result;
	}

	/**
	 * The edges whose both ends are visible.
	 */
	@Override
	public Collection<MTCompleteEdge> getVisibleEdges()
	{
		List<MTCompleteEdge> result = new ArrayList<MTCompleteEdge>();
		for (MTCompleteEdge edge : modelData.getEdges())
		{
			// An edge is hidden as soon as either end lies on a hidden layer.
			if (isVisible(edge.getFrom()) && isVisible(edge.getTo()))
			{
				result.add(edge);
			}
		}
		return result;
	}

	private boolean isVisible(MTCompleteVertex v)
	{
		MTLayer layer = v.getLayer();
		// A vertex with no layer, or with a layer that has no type, is always visible, so hiding
		// layer types cannot hide it.
		return layer == null || layer.getLayerType() == null || visibleLayerTypes.contains(layer.getLayerType());
	}

	@Override
	public boolean isLabelVisible(MTCompleteVertex vertex)
	{
		return vertex.isShowLabel();
	}

	private boolean isEditable()
	{
		// Read from the model on every call, so the checks always follow the current edit state.
		return getEditState().isEditable();
	}

	@Override
	public boolean canMove(Selection selection, Point offset)
	{
		if (!isEditable())
		{
			return false;
		}
		// Any frozen vertex, or any edge whose path lacks a valid router, vetoes the whole move.
		for (MTCompleteVertex v : selection.getVertices())
		{
			if (!isMovable(v))
			{
				return false;
			}
		}
		for (MTCompleteEdge edge : selection.getEdges())
		{
			if (!isMovable(edge))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isMovable(MTCompleteVertex vertex)
	{
		return !vertex.isFrozen();
	}

	@Override
	public boolean isMovable(MTCompleteEdge edge)
	{
		return edge.getPath().hasValidRouter();
	}

	@Override
	public boolean canResize(Selection selection, ModelingModel.Direction direction, Point offset)
	{
		if (!isEditable())
		{
			return false;
		}
		// Only vertices are checked, so edges in the selection never block a resize.
		for (MTCompleteVertex v : selection.getVertices())
		{
			if (v.isFrozen())
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isResizable(MTCompleteVertex vertex)
	{
		return !vertex.isFrozen();
	}

	/**
	 * Whether a relation may start or end at the vertex.
	 */
	public boolean canPlaceEdge(MTCompleteVertex vertex)
	{
		return isEditable() && !vertex.isFrozen();
	}

	public boolean canSetDefaultSize(Selection selection)
	{
		return isEditable() && !selection.getVertices().isEmpty();
	}

	/**
	 * A symbol may be added when its type belongs to the model type.
	 */
	public ModelingRules.Result canAddSymbol(MTSymbol symbol)
	{
		// Only the type is checked, against the types gathered from the extensions.
		if (!symbolTypes.contains(symbol.getType()))
		{
			return ModelingRules.Result.fail(Babel.getInstance().getLanguageBundle().getString("DefaultModelingModel.symbolTypeNotAllowed"));
		}
		return ModelingRules.Result.ok();
	}

	@Override
	public List<MTLayerType> getLayerTypes()
	{
		// Returns a copy, so callers can reorder it without disturbing this page's sort.
		return new ArrayList<MTLayerType>(layerTypes);
	}

	@Override
	public Collection<MTLayerType> getVisibleLayerTypes()
	{
		List<MTLayerType> result = new ArrayList<MTLayerType>();
		for (MTLayerType type : layerTypes)
		{
			if (visibleLayerTypes.contains(type))
			{
				result.add(type);
			}
		}
		return result;
	}

	@Override
	public void setVisibleLayerTypes(Collection<MTLayerType> types)
	{
		// Replaces the set wholesale. A type left out becomes hidden, and its vertices and their
		// attached edges drop out of the visible lists.
		visibleLayerTypes.clear();
		visibleLayerTypes.addAll(types);
		fireModelChanged(LAYER_VISIBILITY_CHANGED);
	}

	@Override
	public Collection<MTLayerType> getHiddenLayerTypes()
	{
		List<MTLayerType> result = new ArrayList<MTLayerType>();
		for (MTLayerType type : layerTypes)
		{
			if (!visibleLayerTypes.contains(type))
			{
				result.add(type);
			}
		}
		return result;
	}

	/**
	 * The layers of the model whose layer type is visible, and the layer of the symbols of no layer type.
	 */
	@Override
	public Collection<MTLayer> getVisibleLayers()
	{
		List<MTLayer> result = new ArrayList<MTLayer>();
		for (MTLayer layer : modelData.getLayers())
		{
			if (layer.getLayerType() == null || visibleLayerTypes.contains(layer.getLayerType()))
			{
				result.add(layer);
			}
		}
		return result;
	}

	@Override
	public void setLayerTypeOpacity(MTLayerType type, float opacity)
	{
		// Stored per page and read back by getLayerTypeOpacity.
		layerOpacities.put(type, opacity);
		fireModelChanged(LAYER_CHANGED);
	}

	/**
	 * The opacity of the layer type's symbols, 1 unless the layer sidebar dimmed it.
	 */
	public float getLayerTypeOpacity(MTLayerType type)
	{
		return layerOpacities.getOrDefault(type, 1f);
	}

	@Override
	public void addLayerType(MTLayerType type)
	{
		// A type already present is ignored. A new one is visible at once and takes its place by
		// z-order.
		if (!layerTypes.contains(type))
		{
			layerTypes.add(type);
			layerTypes.sort(Comparator.comparingInt(MTLayerType::getZOrder));
			visibleLayerTypes.add(type);
			fireModelChanged(LAYER_TYPES_CHANGED);
		}
	}

	@Override
	public void removeLayerType(MTLayerType type)
	{
		if (layerTypes.remove(type))
		{
			visibleLayerTypes.remove(type);
			// Dropping the opacity means a type added again starts fully opaque.
			layerOpacities.remove(type);
			fireModelChanged(LAYER_TYPES_CHANGED);
		}
	}

	/**
	 * Gives this page's instances of the layer types the new z-orders and sorts them again.
	 */
	@Override
	public void setLayerZOrder(List<MTLayerType> types, List<Integer> zOrders)
	{
		// The two lists are parallel: zOrders.get(i) goes to types.get(i). Types not on this page
		// are skipped, and the page's own equal instance receives the value. Example: types A, B
		// with z-orders 3, 1 sort B before A.
		for (int i = 0; i < types.size(); i++)
		{
			int index = layerTypes.indexOf(types.get(i));
			if (index >= 0)
			{
				layerTypes.get(index).setZOrder(zOrders.get(i));
			}
		}
		layerTypes.sort(Comparator.comparingInt(MTLayerType::getZOrder));
		fireModelChanged(LAYER_TYPES_CHANGED);
	}

	/**
	 * Starts resizing the selection from the handle in the given direction.
	 */
	public void startResize(Selection selection, ModelingModel.Direction direction, boolean snapLabels, boolean constrainProportions)
	{
		resizeEdit = new ResizeEdit(this, selection, Grid.instance(), snapLabels, constrainProportions, defaultErrorHandler);
		resizeDirection = direction;
	}

	public void resize(Point offset, boolean shiftDown)
	{
		if (resizeEdit != null)
		{
			// Does nothing before startResize or after the resize ends. Each call fires
			// modelChanged.
			resizeEdit.resize(offset, resizeDirection, Grid.instance(), shiftDown);
			fireModelChanged();
		}
	}

	/**
	 * Saves the resize and returns its edit, or null when no resize was started.
	 */
	public UndoableEdit finishResize()
	{
		ResizeEdit edit = resizeEdit;
		// The field is cleared before saving, so the resize has ended even if save throws.
		resizeEdit = null;
		if (edit != null)
		{
			edit.save();
			fireModelChanged();
		}
		return edit;
	}

	public void cancelResize()
	{
		if (resizeEdit != null)
		{
			// Nothing is returned, so a cancelled resize leaves no undo entry.
			resizeEdit.resetOldValues();
			resizeEdit = null;
			fireModelChanged();
		}
	}

	public UndoableEdit setDefaultSize(Selection selection)
	{
		// A one-shot ResizeEdit that is created, applied and saved in one call, with label
		// snapping and proportion constraint off.
		ResizeEdit edit = new ResizeEdit(this, selection, Grid.instance(), false, false, defaultErrorHandler);
		edit.setDefaultSize();
		edit.save();
		fireModelChanged();
		return edit;
	}

	public UndoableEdit setDefaultLabelSize(Selection selection)
	{
		ResizeEdit edit = new ResizeEdit(this, selection, Grid.instance(), false, false, defaultErrorHandler);
		edit.setDefaultLabelSize();
		edit.save();
		fireModelChanged();
		return edit;
	}

	/**
	 * Starts moving the selection; a move by mouse snaps to the other symbols.
	 */
	public void startMove(Selection selection, boolean lockToGrid, boolean byMouse)
	{
		// Only a mouse move gets this model's snap; keyboard moves pass null and never snap.
		moveEdit = new MoveEdit(this, selection, lockToGrid, byMouse ? snapManager.getSnap(modelData) : null, defaultErrorHandler);
	}

	/**
	 * Moves the selection by the offset from where the move started; shiftDown turns snapping off.
	 */
	public void move(Point offset, boolean shiftDown, boolean byMouse)
	{
		if (moveEdit != null)
		{
			// Snapping applies only when moving by mouse with shift released: byMouse true with
			// shiftDown true passes false.
			moveEdit.move(offset, byMouse && !shiftDown);
			fireModelChanged();
		}
	}

	/**
	 * The edit of the move in progress, or null.
	 */
	public UndoableEdit getEdit()
	{
		return moveEdit;
	}

	/**
	 * Saves the move and returns its edit, or null when no move was started.
	 */
	public UndoableEdit finishMove()
	{
		MoveEdit edit = moveEdit;
		moveEdit = null;
		// The snap is cleared whether or not a move was started, and the field is cleared before
		// saving.
		snapManager.getSnap(modelData).clear();
		if (edit != null)
		{
			edit.save();
			fireModelChanged();
		}
		return edit;
	}

	public void cancelMove()
	{
		snapManager.getSnap(modelData).clear();
		if (moveEdit != null)
		{
			moveEdit.resetOldValues();
			moveEdit = null;
			fireModelChanged();
		}
	}

	public UndoableEdit setFreeze(Selection selection, boolean freeze)
	{
		// These setters go through change, so one undo restores the whole earlier state of the
		// touched vertices, not only this flag.
		return change(selection.getVertices(), null, v -> v.setFrozen(freeze), null);
	}

	public UndoableEdit setLockProportions(Collection<MTCompleteVertex> vertices, boolean locked)
	{
		return change(vertices, null, v -> v.setLockedProportions(locked), null);
	}

	public UndoableEdit setCenterLabels(Collection<MTCompleteVertex> vertices, boolean center)
	{
		return change(vertices, null, v -> v.setCenterLabel(center), null);
	}

	public UndoableEdit setAlignToGrid(Selection selection)
	{
		Map<MTCompleteVertex, Rectangle> bounds = new HashMap<MTCompleteVertex, Rectangle>();
		// Each vertex's bounds are snapped by the grid, then setBounds moves the vertices and
		// updates the ends of their attached edges.
		selection.getVertices().forEach(v -> bounds.put(v, Grid.instance().lockToGrid(v.getBounds())));
		return setBounds(bounds);
	}

	public UndoableEdit setHolder(Collection<MTCompleteVertex> vertices, boolean holder)
	{
		return change(vertices, null, v -> v.setHolder(holder), null);
	}

	public UndoableEdit setShowLabels(Collection<MTCompleteVertex> vertices, boolean show)
	{
		return change(vertices, null, v -> v.setShowLabel(show), null);
	}

	/**
	 * Makes this model (or, with home false, the model of first placement) the home model of the symbols.
	 */
	public UndoableEdit setModelAsHome(Collection<MTCompleteVertex> vertices, boolean home)
	{
		// The attribute is written through store, so a store failure surfaces as
		// ValidationException. With home false the value written is null.
		return change(vertices, null, v -> store(() -> v.getSymbol().setAttribute(HOME_MODEL, home ? String.valueOf(modelData.getID()) : null)), null);
	}

	public ModelingRules.Result isTypeChangeOkLocally(Set<MTCompleteVertex> vertices, SymbolVariant variant)
	{
		// A single frozen vertex fails the whole change with the not-editable message, and this is
		// checked before the type.
		if (!isEditable() || vertices.stream().anyMatch(MTCompleteVertex::isFrozen))
		{
			return ModelingRules.Result.fail(bundle("DefaultModelingModel.notEditable"));
		}
		return symbolTypes.contains(variant.getType()) ? ModelingRules.Result.ok()
				: ModelingRules.Result.fail(bundle("DefaultModelingModel.symbolTypeNotAllowed"));
	}

	public ModelingModel.SymbolTypeChangeResult setSymbolType(Set<MTCompleteVertex> vertices, SymbolVariant variant)
	{
		// No rules are consulted here: the result is always ok, never a timeout, and carries the
		// StateEdit from change.
		UndoableEdit edit = change(vertices, null, v -> v.setVariant(variant), null);
		return new ModelingModel.SymbolTypeChangeResult(ModelingRules.Result.ok(), false, edit);
	}

	public void refreshEdges(Collection<MTCompleteEdge> edges)
	{
		for (MTCompleteEdge e : edges)
		{
			// Endpoints are recomputed and a save is queued for each edge; no undoable edit is
			// made and no event fires.
			e.getPath().updateEndpoints(null, null, null, null);
			e.queueSave(defaultErrorHandler);
		}
	}

	/**
	 * The layer of a symbol follows its type: the model reads its layers again and tells which symbols may have moved.
	 */
	public void updateVertexLayer(Set<MTCompleteVertex> vertices, SymbolType type)
	{
		// getLayers is called for its effect of reading the layers again; its result is not
		// needed.
		modelData.getLayers();
		// The event's selection holds the vertices, the first one as lead, so listeners can tell
		// which symbols may have changed layer.
		fireModelChanged(VERTICES_MOVED_TO_LAYER, vertices, Collections.<MTCompleteEdge>emptyList());
	}

	public ModelingRules.Result canRemove(Collection<MTCompleteVertex> vertices, Collection<MTCompleteEdge> edges)
	{
		// Only the edit state decides; the vertices and edges are not inspected.
		return isEditable() ? ModelingRules.Result.ok() : ModelingRules.Result.fail(bundle("DefaultModelingModel.notEditable"));
	}

	public UndoableEdit remove(Collection<MTCompleteVertex> vertices, Collection<MTCompleteEdge> edges)
	{
		Set<MTCompleteEdge> all = new LinkedHashSet<MTCompleteEdge>(edges);
		// Edges attached to the removed vertices go with them, so no edge is left without an end,
		// and the set drops edges named twice.
		all.addAll(attachedEdges(vertices));
		StructureEdit edit = new StructureEdit(vertices, all, false);
		// The edit is flagged as not an addition and performs the removal itself here; undo puts
		// the vertices and edges back.
		edit.setPresent(false);
		return edit;
	}

	/**
	 * Whether the stop symbol lacks some of the relations that leave the start symbol.
	 */
	public boolean hasPattern(MTCompleteVertex start, MTCompleteVertex stop)
	{
		return !missingPattern(start, stop).isEmpty();
	}

	private List<MTCompleteEdge> missingPattern(MTCompleteVertex start, MTCompleteVertex stop)
	{
		List<MTCompleteEdge> missing = new ArrayList<MTCompleteEdge>();
		for (MTCompleteEdge e : start.getOutEdges())
		{
			// An out edge of start counts as missing unless it ends at stop itself, or stop
			// already has an out edge of the same type to the same target. Example: with start to
			// X of type T and stop to X of type U, the first is missing because the types differ.
			if (!e.getTo().equals(stop) && stop.getOutEdges().stream().noneMatch(o -> o.getTo().equals(e.getTo()) && o.getType().equals(e.getType())))
			{
				missing.add(e);
			}
		}
		return missing;
	}

	/**
	 * Gives the stop symbol the relations of the start symbol that it lacks.
	 */
	public List<UndoableEdit> addPattern(MTCompleteVertex start, MTCompleteVertex stop, EdgeRouter router)
	{
		List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
		for (MTCompleteEdge e : missingPattern(start, stop))
		{
			// Each missing relation becomes its own edit, routed by the router, with the
			// original's title in the current language and its label font and colour.
			edits.add(createEdge(e.getType(), router, stop, e.getTo(), null, e.getTitle(getLanguage()), e.getLabelFont(), e.getLabelColor()));
		}
		return edits;
	}

	/**
	 * Turns the labels of the relations between horizontal and vertical.
	 */
	public UndoableEdit toggleEdgeLabelRotation(Collection<MTCompleteEdge> edges)
	{
		return change(null, edges, null, e ->
		{
			Rectangle r = e.getLabelBounds();
			// Swaps width and height about the same centre. Example: label (10,20,40,10) has
			// centre (30,25) and becomes (25,5,10,40).
			e.setLabelBounds(new Rectangle((int) r.getCenterX() - r.height / 2, (int) r.getCenterY() - r.width / 2, r.height, r.width));
		});
	}

	public UndoableEdit adjustEdges(Collection<MTCompleteEdge> edges, boolean tryAvoid)
	{
		// Each edge is routed again from scratch with its own router, or with a straight router
		// when its id matches none.
		return change(null, edges, null, e -> route(e, router(e)));
	}

	public UndoableEdit setImage(Collection<MTCompleteVertex> vertices, URL image)
	{
		return change(vertices, null, v -> v.setImageURL(image), null);
	}

	public boolean canAlignVertices(Selection selection, ModelingModel.AlignType type)
	{
		Collection<MTCompleteVertex> vertices = selection.getVertices();
		boolean sizes = type == AlignType.ALIGN_SIZE || type == AlignType.ALIGN_HEIGHT || type == AlignType.ALIGN_WIDTH;
		// Size alignments need every vertex to be resizable, and the others need every vertex to
		// be movable. At least two vertices and a lead are required.
		return isEditable() && vertices.size() >= 2 && selection.getLeadSelection() != null && vertices.stream().allMatch(v -> sizes ? isResizable(v) : isMovable(v));
	}

	/**
	 * Aligns the selected symbols to the lead symbol, spreads them evenly, or puts them on a circle around their centre.
	 */
	public UndoableEdit alignVertices(Selection selection, ModelingModel.AlignType type)
	{
		Rectangle lead = selection.getLeadSelection().getBounds();
		List<MTCompleteVertex> vertices = new ArrayList<MTCompleteVertex>(selection.getVertices());
		Map<MTCompleteVertex, Rectangle> bounds = new HashMap<MTCompleteVertex, Rectangle>();
		// Only ALIGN_VERTICAL_SPACING spreads along y; ALIGN_HORIZONTAL_SPACING reaches the
		// default branch and spreads along x.
		boolean vertical = type == AlignType.ALIGN_VERTICAL_SPACING;
		// Sorting by position sets the order used for spacing and also the order around the
		// circle.
		vertices.sort(Comparator.comparingInt(v -> vertical ? v.getBounds().y : v.getBounds().x));
		Rectangle first = vertices.get(0).getBounds();
		Rectangle last = vertices.get(vertices.size() - 1).getBounds();
		int total = 0;
		for (MTCompleteVertex v : vertices)
		{
			total += vertical ? v.getBounds().height : v.getBounds().width;
		}
		// The free space between the first start and the last end is shared among n - 1 gaps.
		// Example: widths 10, 20, 10 at x 0, 50, 100 give a span of 110, a total of 40 and a gap
		// of 35, so the vertices land at x 0, 45 and 100.
		double gap = vertices.size() < 2 ? 0 : (vertical ? last.y + last.height - first.y - total : last.x + last.width - first.x - total) / (double) (vertices.size() - 1);
		// The union of all selected bounds defines the ellipse for ALIGN_CIRCLE.
		Rectangle all = selection.getVertices().stream().map(MTCompleteVertex::getBounds).reduce(Rectangle::union).get();
		double position = vertical ? first.y : first.x;
		for (int i = 0; i < vertices.size(); i++)
		{
			MTCompleteVertex v = vertices.get(i);
			Rectangle r = v.getBounds();
			switch (type)
			{
				case ALIGN_LEFT_EDGE:
					r.x = lead.x;
					break;
				case ALIGN_RIGHT_EDGE:
					r.x = lead.x + lead.width - r.width;
					break;
				case ALIGN_TOP:
					r.y = lead.y;
					break;
				case ALIGN_BOTTOM:
					r.y = lead.y + lead.height - r.height;
					break;
				case ALIGN_HORIZONTAL:
					r.y = (int) lead.getCenterY() - r.height / 2;
					break;
				case ALIGN_VERTICAL:
					r.x = (int) lead.getCenterX() - r.width / 2;
					break;
				case ALIGN_VERTICAL_HORIZONTAL:
					// A vertex nearer the lead horizontally than vertically is centred on the
					// lead's vertical axis, otherwise on its horizontal axis. Example: lead centre
					// (100,100) and vertex centre (110,300) give 10 < 200, so x is centred on 100.
					if (Math.abs(r.getCenterX() - lead.getCenterX()) < Math.abs(r.getCenterY() - lead.getCenterY()))
					{
						r.x = (int) lead.getCenterX() - r.width / 2;
					}
					else
					{
						r.y = (int) lead.getCenterY() - r.height / 2;
					}
					break;
				case ALIGN_SIZE:
					r.setSize(lead.getSize());
					break;
				case ALIGN_HEIGHT:
					r.height = lead.height;
					break;
				case ALIGN_WIDTH:
					r.width = lead.width;
					break;
				case ALIGN_CIRCLE:
					// Vertex i of n is centred at angle 2πi/n on the ellipse inscribed in the
					// union. Because y points down, four vertices go right, bottom, left and top.
					double angle = 2 * Math.PI * i / vertices.size();
					r.setLocation((int) (all.getCenterX() + all.width / 2.0 * Math.cos(angle) - r.width / 2.0),
							(int) (all.getCenterY() + all.height / 2.0 * Math.sin(angle) - r.height / 2.0));
					break;
				default:
					if (vertical)
					{
						// Only the stored value is rounded; the running position keeps the
						// fraction, so rounding does not add up along the row.
						r.y = (int) Math.round(position);
					}
					else
					{
						r.x = (int) Math.round(position);
					}
					position += (vertical ? r.height : r.width) + gap;
			}
			bounds.put(v, r);
		}
		// All new bounds go in together, so the edge endpoints are updated in the same undoable
		// edit.
		return setBounds(bounds);
	}

	public UndoableEdit setVertexLabelColor(Collection<MTCompleteVertex> vertices, Color color)
	{
		return change(vertices, null, v -> v.setLabelColor(color), null);
	}

	public UndoableEdit setVertexLabelFont(Collection<MTCompleteVertex> vertices, Font font)
	{
		return change(vertices, null, v -> v.setLabelFont(font), null);
	}

	/**
	 * Gives the labels of the symbols the size and the place relative to their symbol of the template's label.
	 */
	public UndoableEdit setLabelBounds(Collection<MTCompleteVertex> vertices, MTCompleteVertex template)
	{
		// Keeps the template label's offset from its symbol, in the current language only.
		// Example: a template at (100,100) with label (90,150,60,20) and a vertex at (300,40) give
		// the vertex label (290,90,60,20).
		Rectangle t = template.getBounds();
		Rectangle label = template.getLabelBounds(getLanguage());
		return change(vertices, null, v ->
		{
			Rectangle b = v.getBounds();
			v.setLabelBounds(getLanguage(), new Rectangle(b.x + label.x - t.x, b.y + label.y - t.y, label.width, label.height));
		}, null);
	}

	public UndoableEdit setColorTransformer(Collection<MTCompleteVertex> vertices, MTColorTransformer transformer)
	{
		return change(vertices, null, v -> v.setColorTransformer(transformer), null);
	}

	public UndoableEdit setVertexBorder(Collection<MTCompleteVertex> vertices, Stroke stroke, Color color)
	{
		return change(vertices, null, v ->
		{
			// The cast requires a BasicStroke; any other Stroke throws ClassCastException.
			v.setBorderStroke((BasicStroke) stroke);
			v.setBorderColor(color);
		}, null);
	}

	public UndoableEdit setEdgeStroke(Collection<MTCompleteEdge> edges, Stroke stroke, Color color)
	{
		return change(null, edges, null, e ->
		{
			e.setStroke((BasicStroke) stroke);
			e.setStrokeColor(color);
		});
	}

	public UndoableEdit clearControlPoints(MTCompleteEdge edge)
	{
		// Clearing means routing again from scratch, so hand-placed control points are replaced by
		// the router's defaults.
		return change(null, Collections.singleton(edge), null, e -> route(e, router(e)));
	}

	public UndoableEdit setEdgeRouter(MTCompleteEdge edge, EdgeRouter router)
	{
		return change(null, Collections.singleton(edge), null, e ->
		{
			// A null router clears the stored id and routes the edge straight.
			e.setRouterID(router == null ? null : router.getID());
			route(e, router);
		});
	}

	public UndoableEdit addControlPoint(MTCompleteEdge edge, Point[] segment, Point point)
	{
		return change(null, Collections.singleton(edge), null, e ->
		{
			List<Point> points = e.getPath().getControlPoints();
			// The point goes in just before the segment's end point. Example: points A, B, C with
			// segment A-B give A, P, B, C. An end found at index 0, or not found, puts the point
			// before the last point.
			int i = points.indexOf(segment[1]);
			points.add(i > 0 ? i : points.size() - 1, new Point(point));
			e.getPath().setControlPoints(points);
		});
	}

	/**
	 * Moves the symbol one step or all the way to the front or back among the visible symbols.
	 */
	public UndoableEdit moveOnDepth(MTCompleteVertex vertex, ModelingModel.DepthPosition position)
	{
		List<MTCompleteVertex> vertices = getVisibleVertices();
		int i = vertices.indexOf(vertex);
		// OUTERMOST and INNERMOST go to the ends, and single steps are clamped to the list.
		// Example: order A, B, C with A moved NEXT_OUTWARD gives B, A, C.
		int to = position == DepthPosition.OUTERMOST ? vertices.size() - 1 : position == DepthPosition.INNERMOST ? 0
				: Math.max(0, Math.min(vertices.size() - 1, i + (position == DepthPosition.NEXT_OUTWARD ? 1 : -1)));
		vertices.remove(i);
		vertices.add(to, vertex);
		// Every visible vertex is renumbered to its list index 0..n-1 in one edit, while vertices
		// on hidden layers keep their z-order.
		return change(vertices, null, v -> v.setZOrder(vertices.indexOf(v)), null);
	}

	/**
	 * Puts the symbol types of the symbols into the layer type (a symbol lies on the layer of its type).
	 */
	public UndoableEdit moveToLayer(Collection<MTCompleteVertex> vertices, MTLayerType layerType)
	{
		Set<SymbolType> types = new HashSet<SymbolType>();
		// Layers are assigned by symbol type, so every symbol of these types moves, not only the
		// selected ones.
		vertices.forEach(v -> types.add(v.getType()));
		Map<MTLayerType, Collection<SymbolType>> old = new HashMap<MTLayerType, Collection<SymbolType>>();
		Map<MTLayerType, Collection<SymbolType>> moved = new HashMap<MTLayerType, Collection<SymbolType>>();
		for (MTLayerType t : layerTypes)
		{
			Set<SymbolType> now = new LinkedHashSet<SymbolType>(t.getSymbolTypes());
			old.put(t, t.getSymbolTypes());
			// addAll and removeAll report whether the set changed, so only layer types that gain
			// or lose a type are rewritten, while old keeps every layer type for undo.
			if (t.equals(layerType) ? now.addAll(types) : now.removeAll(types))
			{
				moved.put(t, now);
			}
		}
		Runnable undo = () -> setLayerSymbolTypes(old, vertices);
		Runnable redo = () -> setLayerSymbolTypes(moved, vertices);
		// The move is applied now; the returned edit only replays undo or redo.
		redo.run();
		return new AbstractUndoableEdit()
		{
			@Override
			public void undo()
			{
				super.undo();
				undo.run();
			}

			@Override
			public void redo()
			{
				super.redo();
				redo.run();
			}
		};
	}

	private void setLayerSymbolTypes(Map<MTLayerType, Collection<SymbolType>> symbolTypesByLayer, Collection<MTCompleteVertex> vertices)
	{
		symbolTypesByLayer.forEach((t, types) ->
		{
			t.setSymbolTypes(types);
			// Each layer type is saved at once through store. A failure surfaces as
			// ValidationException and stops the remaining saves.
			store(t::save);
		});
		modelData.getLayers();
		fireModelChanged(VERTICES_MOVED_TO_LAYER, vertices, Collections.<MTCompleteEdge>emptyList());
	}

	public UndoableEdit setHideArrow(Collection<MTCompleteEdge> edges, boolean hide)
	{
		return change(null, edges, null, e -> e.setHideArrow(hide));
	}

	public UndoableEdit reverseDirection(Selection selection)
	{
		return change(null, selection.getEdges(), null, e ->
		{
			MTCompleteVertex from = e.getFrom();
			List<Point> points = e.getPath().getControlPoints();
			// Reversing the control points while swapping the ends keeps the path running from the
			// new start to the new end.
			Collections.reverse(points);
			e.setFrom(e.getTo());
			e.setTo(from);
			e.getPath().setControlPoints(points);
		});
	}

	public UndoableEdit setEdgeType(Collection<MTCompleteEdge> edges, EdgeType type)
	{
		return change(null, edges, null, e -> e.setType(type));
	}

	public UndoableEdit setEdgeTitle(MTCompleteEdge edge, String title)
	{
		return setEdgeTitle(edge, getLanguage(), title);
	}

	public UndoableEdit setEdgeTitle(MTCompleteEdge edge, MTLanguage language, String title)
	{
		return change(null, Collections.singleton(edge), null, e -> e.setTitle(language, title));
	}

	public UndoableEdit setEdgesTranslated(Collection<MTCompleteEdge> edges, MTLanguage language, boolean translated)
	{
		return change(null, edges, null, e -> e.setTranslated(language, translated));
	}

	public UndoableEdit setEdgeLabelFont(Collection<MTCompleteEdge> edges, Font font)
	{
		return change(null, edges, null, e -> e.setLabelFont(font));
	}

	public UndoableEdit setEdgeLabelColor(Collection<MTCompleteEdge> edges, Color color)
	{
		return change(null, edges, null, e -> e.setLabelColor(color));
	}

	public UndoableEdit setVertexTitle(MTCompleteVertex vertex, String title)
	{
		return setVertexTitle(vertex, getLanguage(), title);
	}

	public UndoableEdit setVertexTitle(MTCompleteVertex vertex, MTLanguage language, String title)
	{
		// The title lives on the symbol, so every vertex showing that symbol shows the new title;
		// a paste without new symbols creates such shared vertices.
		return change(Collections.singleton(vertex), null, v -> v.getSymbol().setTitle(language, title), null);
	}

	public UndoableEdit setVerticesTranslated(Collection<MTCompleteVertex> vertices, MTLanguage language, boolean translated)
	{
		return change(vertices, null, v -> v.getSymbol().setTranslated(language, translated), null);
	}

	/**
	 * Places the symbol in the bounds with the label font and colour (null for the defaults); a new symbol gets its
	 * variant from createSymbol.
	 */
	public UndoableEdit addSymbol(MTSymbol symbol, boolean createNewSymbol, Rectangle bounds, Font font, Color fontColor)
	{
		// addVertex gets no variant, and a store failure becomes ValidationException before any
		// edit exists.
		MTCompleteVertex vertex = store(() -> modelData.addVertex(symbol, null, bounds));
		vertex.setLabelFont(font);
		vertex.setLabelColor(fontColor);
		// The vertex is already in the model; the edit is saved and listeners are told before it
		// is returned.
		AddSymbolEdit edit = new AddSymbolEdit(this, null, vertex, defaultErrorHandler);
		edit.save();
		fireModelChanged();
		return edit;
	}

	/**
	 * Creates a symbol of the variant with the title in the current language.
	 */
	public MTCompleteSymbol createSymbol(SymbolVariant variant, String title) throws MTAccessException
	{
		// The workspace makes the bare symbol, and the complete one is loaded by its id to receive
		// the variant, title and save. Store failures propagate as MTAccessException here rather
		// than ValidationException.
		MTCompleteSymbol symbol = loadSymbol(store.getCurrentWorkspace().createSymbol(variant.getType(), title).getID());
		symbol.setVariant(variant);
		symbol.setTitle(getLanguage(), title);
		symbol.save();
		return symbol;
	}

	public MTCompleteSymbol loadSymbol(long id) throws MTAccessException
	{
		return store.getCurrentWorkspace().loadSymbol(id);
	}

	/**
	 * Lets the vertex show another symbol in its place, with its bounds, labels and relations.
	 */
	public UndoableEdit replaceSymbol(MTCompleteVertex vertex, MTCompleteSymbol symbol)
	{
		// The replacement takes the old vertex's variant and bounds, and appearance with a zero
		// offset copies its label and look.
		MTCompleteVertex replacement = store(() -> modelData.addVertex(symbol, vertex.getVariant(), vertex.getBounds()));
		appearance(vertex, new Point()).accept(replacement);
		replacement.queueSave(defaultErrorHandler);
		List<MTCompleteEdge> edges = new ArrayList<MTCompleteEdge>();
		for (MTCompleteEdge e : attachedEdges(Collections.singleton(vertex)))
		{
			// Each attached edge is copied with the replacement put in place of the old vertex at
			// whichever end it held (both ends for a self-loop), keeping the router and control
			// points.
			MTCompleteEdge copy = store(() -> modelData.addEdge(e.getType(), router(e), e.getFrom().equals(vertex) ? replacement : e.getFrom(),
					e.getTo().equals(vertex) ? replacement : e.getTo(), e.getPath().getControlPoints()));
			appearance(e, new Point()).accept(copy);
			copy.queueSave(defaultErrorHandler);
			edges.add(copy);
		}
		// remove also takes away the old vertex's original edges, since they are attached to it.
		UndoableEdit removal = remove(Collections.singleton(vertex), Collections.<MTCompleteEdge>emptyList());
		CompoundEdit edit = new CompoundEdit();
		// CompoundEdit undoes in reverse, so undo first puts the old vertex and its edges back,
		// then removes the replacement and the copies.
		edit.addEdit(added(Collections.singleton(replacement), edges));
		edit.addEdit(removal);
		edit.end();
		return edit;
	}

	/**
	 * Places the symbol in the bounds and connects it to the source symbol with a relation of the type.
	 */
	public UndoableEdit[] addOutput(MTCompleteVertex source, MTSymbol symbol, boolean createNewSymbol, Font font, Color fontColor, Rectangle bounds,
			boolean preferLabelOnTop, EdgeRouter router, EdgeType edgeType, boolean reverse, double fromAngle, double toAngle)
	{
		AddSymbolEdit add = (AddSymbolEdit) addSymbol(symbol, createNewSymbol, bounds, font, fontColor);
		if (preferLabelOnTop)
		{
			// The label is twice the symbol's width, centred over it, LABEL_HEIGHT tall and just
			// above it. Example: bounds (100,200,80,40) give (60,180,160,20).
			add.getVertex().setLabelBounds(getLanguage(), new Rectangle(bounds.x - bounds.width / 2, bounds.y - LABEL_HEIGHT, 2 * bounds.width, LABEL_HEIGHT));
		}
		// The relation runs from source to the new vertex, or the other way with reverse.
		return new UndoableEdit[] { add, addEdge(reverse, add.getVertex(), source, toAngle, fromAngle, router, edgeType) };
	}

	/**
	 * Connects a symbol to the anchor symbol it snapped to; reverse makes the symbol the source.
	 */
	public UndoableEdit addEdge(boolean reverse, MTCompleteVertex vertex, MTCompleteVertex anchor, double toAngle, double fromAngle, EdgeRouter router,
			EdgeType type)
	{
		// Relations made this way get an empty title and the default label font and colour.
		return createEdge(type, router, reverse ? vertex : anchor, reverse ? anchor : vertex, null, "", getDefaultFont(), getDefaultFontColor());
	}

	/**
	 * Connects the symbols along the points (the router's points when there are no control points between the ends).
	 */
	public UndoableEdit createEdge(EdgeType type, EdgeRouter router, MTCompleteVertex from, MTCompleteVertex to, List<Point> points, String title, Font font,
			Color fontColor)
	{
		// The edge is added without points and receives them below.
		MTCompleteEdge edge = store(() -> modelData.addEdge(type, router, from, to, null));
		// Two points are just the two ends, so a list of two or fewer is routed as if none were
		// given.
		if (points == null || points.size() <= 2)
		{
			route(edge, router);
		}
		else
		{
			List<Point> path = new ArrayList<Point>(points);
			Shape a = from.getDrawable().getOutline(from.getBounds());
			Shape b = to.getDrawable().getOutline(to.getBounds());
			// The first and last points are replaced by StraightEdgeRouter.border of each end's
			// outline, taken from its centre toward the neighbouring point.
			path.set(0, StraightEdgeRouter.border(a, StraightEdgeRouter.center(a), path.get(1)));
			path.set(path.size() - 1, StraightEdgeRouter.border(b, StraightEdgeRouter.center(b), path.get(path.size() - 2)));
			edge.getPath().setControlPoints(path);
		}
		// A null title leaves the edge's title unset, while an empty string sets it.
		if (title != null)
		{
			edge.setTitle(getLanguage(), title);
		}
		edge.setLabelFont(font);
		edge.setLabelColor(fontColor);
		edge.queueSave(defaultErrorHandler);
		return added(Collections.<MTCompleteVertex>emptyList(), Collections.singleton(edge));
	}

	public ModelingRules.Result canCopySubmodel(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point location)
	{
		if (!isEditable())
		{
			return ModelingRules.Result.fail(bundle("DefaultModelingModel.notEditable"));
		}
		// Every vertex type must be among this page's symbol types and every edge type among its
		// edge types; either failure gives the same message.
		if (vertices.stream().anyMatch(v -> !symbolTypes.contains(v.getType())) || edges.stream().anyMatch(e -> !edgeTypes.contains(e.getType())))
		{
			return ModelingRules.Result.fail(bundle("DefaultModelingModel.symbolTypeNotAllowed"));
		}
		return ModelingRules.Result.ok();
	}

	/**
	 * Pastes new occurrences of the symbols, and the relations between them, moved by the offset.
	 */
	public UndoableEdit copySubmodel(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point location)
	{
		return paste(vertices, edges, location, false);
	}

	/**
	 * Like canCopySubmodel, and the new symbols must stay within the demo licence.
	 */
	public ModelingRules.Result canCopySubmodelUsingSymbol(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point location)
	{
		Activation activation = ExtensionFramework.getService(Activation.class);
		// Without an activation service, or outside a demo licence, there is no limit. Example:
		// limit 50 with 48 symbols stored and 3 copied gives 51 > 50, so the check fails.
		if (activation != null && activation.isDemoLicense() && store.getCurrentRepository().findSymbolCount() + vertices.size() > activation.getSymbolLimits())
		{
			return ModelingRules.Result.fail(String.format(bundle("Demo_license_symbol.message"), activation.getSymbolLimits()));
		}
		return canCopySubmodel(vertices, edges, location);
	}

	/**
	 * Pastes copies of the symbols (new symbols with the same titles), and the relations between them, moved by the offset.
	 */
	public UndoableEdit copySubmodelUsingSymbols(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point location)
	{
		return paste(vertices, edges, location, true);
	}

	private UndoableEdit paste(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point offset, boolean newSymbols)
	{
		Map<MTCompleteVertex, MTCompleteVertex> copies = new LinkedHashMap<MTCompleteVertex, MTCompleteVertex>();
		for (MTCompleteVertex v : vertices)
		{
			Rectangle b = v.getBounds();
			b.translate(offset.x, offset.y);
			// With newSymbols each vertex gets a fresh copy of its symbol; otherwise the pasted
			// vertex shows the same symbol as the original.
			MTCompleteVertex copy = store(() -> modelData.addVertex(newSymbols ? copySymbol(v) : v.getSymbol(), v.getVariant(), b));
			appearance(v, offset).accept(copy);
			copy.queueSave(defaultErrorHandler);
			copies.put(v, copy);
		}
		List<MTCompleteEdge> pasted = new ArrayList<MTCompleteEdge>();
		for (MTCompleteEdge e : edges)
		{
			// Only edges with both ends among the pasted vertices are copied; the others are
			// dropped.
			if (copies.containsKey(e.getFrom()) && copies.containsKey(e.getTo()))
			{
				List<Point> points = e.getPath().getControlPoints();
				// The control points shift by the same offset as the vertices.
				points.forEach(p -> p.translate(offset.x, offset.y));
				MTCompleteEdge copy = store(() -> modelData.addEdge(e.getType(), router(e), copies.get(e.getFrom()), copies.get(e.getTo()), points));
				appearance(e, offset).accept(copy);
				copy.queueSave(defaultErrorHandler);
				pasted.add(copy);
			}
		}
		// SELECT asks listeners to select the pasted items; added then fires a plain modelChanged
		// before the edit is returned.
		fireModelChanged(SELECT, copies.values(), pasted);
		return added(copies.values(), pasted);
	}

	private MTCompleteSymbol copySymbol(MTCompleteVertex vertex) throws MTAccessException
	{
		MTCompleteSymbol source = vertex.getSymbol();
		// The symbol is created with the current language's raw title, then every repository
		// language's raw title is copied and the symbol is saved again.
		MTCompleteSymbol copy = createSymbol(vertex.getVariant(), source.getRawTitle(getLanguage()));
		for (MTLanguage language : getLanguages())
		{
			copy.setTitle(language, source.getRawTitle(language));
		}
		copy.save();
		return copy;
	}

	/**
	 * The label, colours, border, image and flags of the vertex now, to give a vertex; its labels move by the offset.
	 */
	private Consumer<MTCompleteVertex> appearance(MTCompleteVertex v, Point offset)
	{
		// Values are captured now, so the returned consumer applies this moment's look even after
		// the vertex changes, which state relies on for undo.
		Rectangle bounds = v.getBounds();
		boolean center = v.isCenterLabel();
		boolean show = v.isShowLabel();
		boolean locked = v.isLockedProportions();
		float ratio = v.getSizeRatio();
		boolean holder = v.isHolder();
		Color labelColor = v.getLabelColor();
		Font font = v.getLabelFont();
		MTColorTransformer fill = v.getColorTransformer();
		Color border = v.getBorderColor();
		Stroke stroke = v.getBorderStroke();
		URL image = v.getImageURL();
		Map<MTLanguage, Rectangle> labels = new HashMap<MTLanguage, Rectangle>();
		for (MTLanguage language : getLanguages())
		{
			Rectangle label = v.getLabelBounds(language);
			// A label equal to the symbol's bounds counts as no own label and is passed on as
			// null; only own labels keep the offset.
			boolean own = !label.equals(bounds);
			label.translate(offset.x, offset.y);
			labels.put(language, own ? label : null);
		}
		return to ->
		{
			to.setCenterLabel(center);
			to.setShowLabel(show);
			to.setLockedProportions(locked);
			to.setSizeRatio(ratio);
			to.setHolder(holder);
			to.setLabelColor(labelColor);
			to.setLabelFont(font);
			to.setColorTransformer(fill);
			to.setBorderColor(border);
			to.setBorderStroke((BasicStroke) stroke);
			to.setImageURL(image);
			labels.forEach(to::setLabelBounds);
		};
	}

	/**
	 * The router, arrow, stroke, label font and colour, titles and labels of the edge now, to give an edge; its labels move
	 * by the offset.
	 */
	private Consumer<MTCompleteEdge> appearance(MTCompleteEdge e, Point offset)
	{
		// Captured now as for vertices; edge labels are always copied and moved, and titles are
		// taken per repository language.
		String router = e.getRouterID();
		boolean hide = e.isHideArrow();
		Color strokeColor = e.getStrokeColor();
		Stroke stroke = e.getStroke();
		Color labelColor = e.getLabelColor();
		Font font = e.getLabelFont();
		Map<MTLanguage, Rectangle> labels = new HashMap<MTLanguage, Rectangle>();
		Map<MTLanguage, String> titles = new HashMap<MTLanguage, String>();
		for (MTLanguage language : getLanguages())
		{
			Rectangle label = e.getLabelBounds(language);
			label.translate(offset.x, offset.y);
			labels.put(language, label);
			titles.put(language, e.getTitle(language));
		}
		return to ->
		{
			to.setRouterID(router);
			to.setHideArrow(hide);
			to.setStrokeColor(strokeColor);
			to.setStroke((BasicStroke) stroke);
			to.setLabelColor(labelColor);
			to.setLabelFont(font);
			labels.forEach(to::setLabelBounds);
			titles.forEach(to::setTitle);
		};
	}

	private static String bundle(String key)
	{
		return Babel.getInstance().getLanguageBundle().getString(key);
	}

	/** A store call that may fail. */
	private interface StoreCall<T>
	{
		T call() throws MTAccessException;
	}

	/** A store action that may fail. */
	private interface StoreAction
	{
		void run() throws MTAccessException;
	}

	/**
	 * Rethrowing as the unchecked ValidationException, with the message kept, lets store calls run
	 * inside lambdas and Consumers that cannot throw checked exceptions.
	 */
	private static <T> T store(StoreCall<T> call)
	{
		try
		{
			return call.call();
		}
		catch (MTAccessException ex)
		{
			throw new ValidationException(ex.getMessage());
		}
	}

	private static void store(StoreAction action)
	{
		// Adapts a void action to StoreCall so both share one catch.
		store(() ->
		{
			action.run();
			return null;
		});
	}

	private void fireModelChanged(int id, Collection<MTCompleteVertex> vertices, Collection<MTCompleteEdge> edges)
	{
		// The selection's lead is the first vertex, or null when there are none.
		Selection selection = new DefaultSelection(null, modelData, false, vertices.isEmpty() ? null : vertices.iterator().next(), vertices, edges, null, null);
		ModelingModelEvent evt = new ModelingModelEvent(this, id, selection, getLanguage());
		for (ModelingModelListener l : listeners.getListeners(ModelingModelListener.class))
		{
			l.modelChanged(evt);
		}
	}

	private Set<MTCompleteEdge> attachedEdges(Collection<? extends MTCompleteVertex> vertices)
	{
		// A LinkedHashSet keeps each edge once, even one attached to two of the vertices or a
		// self-loop.
		Set<MTCompleteEdge> edges = new LinkedHashSet<MTCompleteEdge>();
		for (MTCompleteVertex v : vertices)
		{
			edges.addAll(v.getInEdges());
			edges.addAll(v.getOutEdges());
		}
		return edges;
	}

	private UndoableEdit setBounds(Map<MTCompleteVertex, Rectangle> bounds)
	{
		Map<MTCompleteVertex, Shape> outlines = new HashMap<MTCompleteVertex, Shape>();
		// Outlines are taken from the bounds before the change. change then sets all the new
		// bounds first and updates each attached edge with the outlines of its ends, null for an
		// end outside the map.
		bounds.keySet().forEach(v -> outlines.put(v, v.getDrawable().getOutline(v.getBounds())));
		return change(bounds.keySet(), attachedEdges(bounds.keySet()), v -> v.setBounds(bounds.get(v), true),
				e -> e.getPath().updateEndpoints(null, outlines.get(e.getFrom()), outlines.get(e.getTo()), null));
	}

	private EdgeRouter router(MTCompleteEdge edge)
	{
		for (EdgeRouter r : ExtensionFramework.getServices(EdgeRouter.class))
		{
			// Routers are matched by id among the registered services; an edge with no id or an
			// unknown one gets null.
			if (r.getID().equals(edge.getRouterID()))
			{
				return r;
			}
		}
		return null;
	}

	private static void route(MTCompleteEdge edge, EdgeRouter router)
	{
		Shape from = edge.getFrom().getDrawable().getOutline(edge.getFrom().getBounds());
		Shape to = edge.getTo().getDrawable().getOutline(edge.getTo().getBounds());
		// Without a router, the straight router supplies the default control points between the
		// two outlines.
		edge.getPath().setControlPoints((router != null ? router : new StraightEdgeRouter()).getDefaultControlPoints(from, to));
	}

	/**
	 * Changes the vertices and the edges (either may be null), saves them and returns the edit that puts back and redoes
	 * the whole state of them.
	 */
	private UndoableEdit change(Collection<? extends MTCompleteVertex> vertices, Collection<? extends MTCompleteEdge> edges,
			Consumer<MTCompleteVertex> vertexChange, Consumer<MTCompleteEdge> edgeChange)
	{
		// Null collections become empty. The StateEdit constructor snapshots the before state,
		// which must happen before any change is applied, or undo would restore the new state.
		StateEdit edit = new StateEdit(vertices == null ? Collections.<MTCompleteVertex>emptyList() : vertices,
				edges == null ? Collections.<MTCompleteEdge>emptyList() : edges);
		if (vertexChange != null)
		{
			// All vertex changes run before any edge change, so edge changes see the new vertex
			// bounds.
			edit.vertices.forEach(vertexChange);
		}
		if (edgeChange != null)
		{
			edit.edges.forEach(edgeChange);
		}
		// The after snapshot is taken once the changes are applied, and redo replays it.
		edit.after = edit.snapshot();
		edit.save();
		fireModelChanged();
		return edit;
	}

	private UndoableEdit added(Collection<MTCompleteVertex> vertices, Collection<MTCompleteEdge> edges)
	{
		// The items are already in the model, so the edit built here only removes or restores them
		// on undo and redo.
		fireModelChanged();
		return new StructureEdit(vertices, edges, true);
	}

	/** The whole state of some vertices and edges before and after a change. */
	private class StateEdit extends ModelingEdit
	{
		private final List<MTCompleteVertex> vertices;
		private final List<MTCompleteEdge> edges;
		private final List<Runnable> before;
		private List<Runnable> after;

		StateEdit(Collection<? extends MTCompleteVertex> vertices, Collection<? extends MTCompleteEdge> edges)
		{
			super(DefaultModelingModel.this, null, defaultErrorHandler);
			// Copied so later changes to the caller's collections do not alter what undo and redo
			// touch.
			this.vertices = new ArrayList<MTCompleteVertex>(vertices);
			this.edges = new ArrayList<MTCompleteEdge>(edges);
			before = snapshot();
		}

		private List<Runnable> snapshot()
		{
			List<Runnable> state = new ArrayList<Runnable>();
			vertices.forEach(v -> state.add(state(v)));
			edges.forEach(e -> state.add(state(e)));
			return state;
		}

		@Override
		public void save()
		{
			vertices.forEach(v -> v.queueSave(getExceptionHandler()));
			edges.forEach(e -> e.queueSave(getExceptionHandler()));
		}

		@Override
		public void undo() throws CannotUndoException
		{
			super.undo();
			// Undo replays the whole before snapshot, then queues saves and notifies, so every
			// captured property returns, not only the one that changed.
			before.forEach(Runnable::run);
			save();
			fireChange();
		}

		@Override
		public void redo() throws CannotRedoException
		{
			super.redo();
			after.forEach(Runnable::run);
			save();
			fireChange();
		}
	}

	private Runnable state(MTCompleteVertex v)
	{
		SymbolVariant variant = v.getVariant();
		Rectangle bounds = v.getBounds();
		int z = v.getZOrder();
		boolean frozen = v.isFrozen();
		Consumer<MTCompleteVertex> appearance = appearance(v, new Point());
		MTCompleteSymbol symbol = v.getSymbol();
		String home = symbol.getAttributes().get(HOME_MODEL);
		Map<MTLanguage, String> titles = new HashMap<MTLanguage, String>();
		Map<MTLanguage, Boolean> translated = new HashMap<MTLanguage, Boolean>();
		getLanguages().forEach(language ->
		{
			titles.put(language, symbol.getRawTitle(language));
			translated.put(language, symbol.isTranslated(language));
		});
		return () ->
		{
			// A null captured variant is skipped, and the variant is set only when it differs.
			if (variant != null && !variant.equals(v.getVariant()))
			{
				v.setVariant(variant);
			}
			v.setBounds(bounds, false);
			v.setZOrder(z);
			v.setFrozen(frozen);
			appearance.accept(v);
			titles.forEach(symbol::setTitle);
			translated.forEach(symbol::setTranslated);
			// The home attribute is written only when it differs, through store, so a failure
			// surfaces as ValidationException.
			if (!Objects.equals(home, symbol.getAttributes().get(HOME_MODEL)))
			{
				store(() -> symbol.setAttribute(HOME_MODEL, home));
			}
		};
	}

	private Runnable state(MTCompleteEdge e)
	{
		EdgeType type = e.getType();
		MTCompleteVertex from = e.getFrom();
		MTCompleteVertex to = e.getTo();
		// Ends and control points are captured too, so undo of reverseDirection or of a new route
		// restores them.
		List<Point> points = e.getPath().getControlPoints();
		Consumer<MTCompleteEdge> appearance = appearance(e, new Point());
		Map<MTLanguage, Boolean> translated = new HashMap<MTLanguage, Boolean>();
		getLanguages().forEach(language -> translated.put(language, e.isTranslated(language)));
		return () ->
		{
			e.setType(type);
			e.setFrom(from);
			e.setTo(to);
			e.getPath().setControlPoints(points);
			appearance.accept(e);
			translated.forEach(e::setTranslated);
		};
	}

	/** Vertices and edges added to the model (undo removes them) or removed from it (undo puts them back). */
	private class StructureEdit extends ModelingEdit
	{
		private final List<MTCompleteVertex> vertices;
		private final List<MTCompleteEdge> edges;
		private final boolean added;

		StructureEdit(Collection<? extends MTCompleteVertex> vertices, Collection<? extends MTCompleteEdge> edges, boolean added)
		{
			super(DefaultModelingModel.this, null, defaultErrorHandler);
			this.vertices = new ArrayList<MTCompleteVertex>(vertices);
			this.edges = new ArrayList<MTCompleteEdge>(edges);
			this.added = added;
		}

		void setPresent(boolean present)
		{
			store(() ->
			{
				if (present)
				{
					// Vertices are restored before edges and edges are removed before vertices, so
					// an edge is never present without its ends.
					for (MTCompleteVertex v : vertices)
					{
						modelData.restoreVertex(v);
					}
					for (MTCompleteEdge e : edges)
					{
						modelData.restoreEdge(e);
					}
				}
				else
				{
					for (MTCompleteEdge e : edges)
					{
						modelData.removeEdge(e);
					}
					for (MTCompleteVertex v : vertices)
					{
						modelData.removeVertex(v);
					}
				}
			});
			fireChange();
		}

		/**
		 * No queued save is needed, because setPresent makes its store calls directly.
		 */
		@Override
		public void save()
		{
		}

		@Override
		public void undo() throws CannotUndoException
		{
			super.undo();
			// An added edit removes its items on undo and restores them on redo; a removal edit
			// does the opposite.
			setPresent(!added);
		}

		@Override
		public void redo() throws CannotRedoException
		{
			super.redo();
			setPresent(added);
		}
	}
}
