package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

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
	/** Event id of a change of the model content. */
	private static final int MODEL_CHANGED = 0;
	/** Event id: the list of layer types changed. */
	private static final int LAYER_TYPES_CHANGED = 5;
	/** Event id: the visible layer types changed. */
	private static final int LAYER_VISIBILITY_CHANGED = 6;
	/** Event id: a layer's appearance (opacity, order) changed. */
	private static final int LAYER_CHANGED = 7;

	private static final Dimension MAXIMUM_MODEL_SIZE = new Dimension(20000, 20000);
	private static final Font DEFAULT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	private static final Color DEFAULT_FONT_COLOR = Color.BLACK;
	// distance in model units within which a point hits an edge
	private static final double EDGE_HIT_DISTANCE = 4;

	private final EventListenerList listeners = new EventListenerList();
	private final MTStore store;
	private MTCompleteModel modelData;
	private final ModelType modelType;
	private final Set<SymbolType> symbolTypes = new LinkedHashSet<SymbolType>();
	private final Set<EdgeType> edgeTypes = new LinkedHashSet<EdgeType>();
	private final List<MTLayerType> layerTypes = new ArrayList<MTLayerType>();
	private final Set<MTLayerType> visibleLayerTypes = new HashSet<MTLayerType>();
	private final Map<MTLayerType, Float> layerOpacities = new HashMap<MTLayerType, Float>();
	private MTRemoteChangeHandler defaultErrorHandler;
	private List<DrawableFactory> drawableFactories = Collections.emptyList();
	private List<ModelingLookAndFeel> lookAndFeels = Collections.emptyList();
	private List<ModelListener> modelListeners = Collections.emptyList();
	private List<ModelingRules> modelingRules = Collections.emptyList();
	private final SnapManager snapManager;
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
		for (ModelExtension extension : extensions)
		{
			if (extension.getModelTypes().contains(modelType))
			{
				symbolTypes.addAll(extension.getSymbolTypes());
				edgeTypes.addAll(extension.getEdgeTypes());
			}
		}
		layerTypes.addAll(store.getCurrentRepository().getLayerTypes(modelType));
		layerTypes.sort(Comparator.comparingInt(MTLayerType::getZOrder));
		for (MTLayerType type : layerTypes)
		{
			if (type.isVisible())
			{
				visibleLayerTypes.add(type);
			}
		}
	}

	// ---------------------------------------------------------------- listeners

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

	/**
	 * Tells the listeners that the content of the model changed.
	 */
	public void fireModelChanged()
	{
		fireModelChanged(MODEL_CHANGED);
	}

	private void fireModelChanged(int id)
	{
		ModelingModelEvent evt = new ModelingModelEvent(this, id, null, getLanguage());
		for (ModelingModelListener l : listeners.getListeners(ModelingModelListener.class))
		{
			l.modelChanged(evt);
		}
	}

	private void fireModelLoaded()
	{
		ModelingModelEvent evt = new ModelingModelEvent(this, MODEL_CHANGED, null, getLanguage());
		for (ModelingModelListener l : listeners.getListeners(ModelingModelListener.class))
		{
			l.modelLoaded(evt);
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

	// ---------------------------------------------------------------- services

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

	// ---------------------------------------------------------------- model data

	/**
	 * Loads the model again from the store and tells the listeners.
	 */
	@Override
	public void reload()
	{
		try
		{
			modelData = store.getCurrentWorkspace().loadModel(modelData);
		}
		catch (MTAccessException ex)
		{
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

	// ---------------------------------------------------------------- hit-testing

	/**
	 * The topmost visible vertex at the point, a preferred one first; with includeLabels a hit on a shown label counts.
	 */
	@Override
	public MTCompleteVertex getVertex(Point p, boolean includeLabels, Collection<MTCompleteVertex> preferred)
	{
		List<MTCompleteVertex> vertices = getVisibleVertices();
		MTCompleteVertex hit = null;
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
		return layer == null || visibleLayerTypes.contains(layer.getLayerType());
	}

	@Override
	public boolean isLabelVisible(MTCompleteVertex vertex)
	{
		return vertex.isShowLabel();
	}

	// ---------------------------------------------------------------- rules

	private boolean isEditable()
	{
		return getEditState().isEditable();
	}

	@Override
	public boolean canMove(Selection selection, Point offset)
	{
		if (!isEditable())
		{
			return false;
		}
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
		if (!symbolTypes.contains(symbol.getType()))
		{
			return ModelingRules.Result.fail(Babel.getInstance().getLanguageBundle().getString("DefaultModelingModel.symbolTypeNotAllowed"));
		}
		return ModelingRules.Result.ok();
	}

	// ---------------------------------------------------------------- layers

	@Override
	public List<MTLayerType> getLayerTypes()
	{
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
	 * The layers of the model whose layer type is visible.
	 */
	@Override
	public Collection<MTLayer> getVisibleLayers()
	{
		List<MTLayer> result = new ArrayList<MTLayer>();
		for (MTLayer layer : modelData.getLayers())
		{
			if (visibleLayerTypes.contains(layer.getLayerType()))
			{
				result.add(layer);
			}
		}
		return result;
	}

	@Override
	public void setLayerTypeOpacity(MTLayerType type, float opacity)
	{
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

	// ---------------------------------------------------------------- resize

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
			resizeEdit.resetOldValues();
			resizeEdit = null;
			fireModelChanged();
		}
	}

	public UndoableEdit setDefaultSize(Selection selection)
	{
		ResizeEdit edit = new ResizeEdit(this, selection, Grid.instance(), false, false, defaultErrorHandler);
		edit.setDefaultSize();
		edit.save();
		fireModelChanged();
		return edit;
	}

	public UndoableEdit setDefaultLabelSize(Selection selection)
	{
		ResizeEdit edit = new ResizeEdit(this, selection, Grid.instance(), false, false, defaultErrorHandler);
		edit.setDefaulLabelSize();
		edit.save();
		fireModelChanged();
		return edit;
	}

	// ---------------------------------------------------------------- move

	/**
	 * Starts moving the selection; a move by mouse snaps to the other symbols.
	 */
	public void startMove(Selection selection, boolean lockToGrid, boolean byMouse)
	{
		moveEdit = new MoveEdit(this, selection, lockToGrid, byMouse ? snapManager.getSnap(modelData) : null, defaultErrorHandler);
	}

	/**
	 * Moves the selection by the offset from where the move started; shiftDown turns snapping off.
	 */
	public void move(Point offset, boolean shiftDown, boolean byMouse)
	{
		if (moveEdit != null)
		{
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
		if (edit != null)
		{
			edit.save();
			fireModelChanged();
		}
		return edit;
	}

	public void cancelMove()
	{
		if (moveEdit != null)
		{
			moveEdit.resetOldValues();
			moveEdit = null;
			fireModelChanged();
		}
	}

	// ---------------------------------------------------------------- edits

	public UndoableEdit setFreeze(Selection selection, boolean freeze)
	{
		throw new UnsupportedOperationException("issue 8: freeze or unfreeze symbols");
	}

	public UndoableEdit setLockProportions(Collection<MTCompleteVertex> vertices, boolean locked)
	{
		throw new UnsupportedOperationException("issue 8: lock symbol proportions");
	}

	public UndoableEdit setCenterLabels(Collection<MTCompleteVertex> vertices, boolean center)
	{
		throw new UnsupportedOperationException("issue 8: centre symbol labels");
	}

	public UndoableEdit setAlignToGrid(Selection selection)
	{
		throw new UnsupportedOperationException("issue 8: align symbols to the grid");
	}

	public UndoableEdit setHolder(Collection<MTCompleteVertex> vertices, boolean holder)
	{
		throw new UnsupportedOperationException("issue 8: make symbols holders");
	}

	public UndoableEdit setShowLabels(Collection<MTCompleteVertex> vertices, boolean show)
	{
		throw new UnsupportedOperationException("issue 8: show or hide symbol labels");
	}

	public UndoableEdit setModelAsHome(Collection<MTCompleteVertex> vertices, boolean home)
	{
		throw new UnsupportedOperationException("issue 8: make this model the home of symbols");
	}

	public ModelingRules.Result isTypeChangeOkLocally(Set<MTCompleteVertex> vertices, SymbolVariant variant)
	{
		throw new UnsupportedOperationException("issue 8: check a symbol type change");
	}

	public ModelingModel.SymbolTypeChangeResult setSymbolType(Set<MTCompleteVertex> vertices, SymbolVariant variant)
	{
		throw new UnsupportedOperationException("issue 8: change the symbol type");
	}

	public void refreshEdges(Collection<MTCompleteEdge> edges)
	{
		throw new UnsupportedOperationException("issue 8: refresh edges after a type change");
	}

	public void updateVertexLayer(Set<MTCompleteVertex> vertices, SymbolType type)
	{
		throw new UnsupportedOperationException("issue 8: move symbols to the layer of their type");
	}

	public ModelingRules.Result canRemove(Collection<MTCompleteVertex> vertices, Collection<MTCompleteEdge> edges)
	{
		throw new UnsupportedOperationException("issue 8: check removing symbols and relations");
	}

	public UndoableEdit remove(Collection<MTCompleteVertex> vertices, Collection<MTCompleteEdge> edges)
	{
		throw new UnsupportedOperationException("issue 8: remove symbols and relations");
	}

	public boolean hasPattern(MTCompleteVertex start, MTCompleteVertex stop)
	{
		throw new UnsupportedOperationException("issue 8: find a fill pattern");
	}

	public List<UndoableEdit> addPattern(MTCompleteVertex start, MTCompleteVertex stop, EdgeRouter router)
	{
		throw new UnsupportedOperationException("issue 8: fill a pattern");
	}

	public UndoableEdit toggleEdgeLabelRotation(Collection<MTCompleteEdge> edges)
	{
		throw new UnsupportedOperationException("issue 8: rotate relation labels");
	}

	public UndoableEdit adjustEdges(Collection<MTCompleteEdge> edges, boolean tryAvoid)
	{
		throw new UnsupportedOperationException("issue 8: space relations");
	}

	public UndoableEdit setImage(Collection<MTCompleteVertex> vertices, URL image)
	{
		throw new UnsupportedOperationException("issue 8: set the image of symbols");
	}

	public boolean canAlignVertices(Selection selection, ModelingModel.AlignType type)
	{
		throw new UnsupportedOperationException("issue 8: check aligning symbols");
	}

	public UndoableEdit alignVertices(Selection selection, ModelingModel.AlignType type)
	{
		throw new UnsupportedOperationException("issue 8: align symbols");
	}

	public UndoableEdit setVertexLabelColor(Collection<MTCompleteVertex> vertices, Color color)
	{
		throw new UnsupportedOperationException("issue 8: set the label colour of symbols");
	}

	public UndoableEdit setVertexLabelFont(Collection<MTCompleteVertex> vertices, Font font)
	{
		throw new UnsupportedOperationException("issue 8: set the label font of symbols");
	}

	public UndoableEdit setLabelBounds(Collection<MTCompleteVertex> vertices, MTCompleteVertex template)
	{
		throw new UnsupportedOperationException("issue 8: copy label bounds");
	}

	public UndoableEdit setColorTransformer(Collection<MTCompleteVertex> vertices, MTColorTransformer transformer)
	{
		throw new UnsupportedOperationException("issue 8: set the colours of symbols");
	}

	public UndoableEdit setVertexBorder(Collection<MTCompleteVertex> vertices, Stroke stroke, Color color)
	{
		throw new UnsupportedOperationException("issue 8: set the border of symbols");
	}

	public UndoableEdit setEdgeStroke(Collection<MTCompleteEdge> edges, Stroke stroke, Color color)
	{
		throw new UnsupportedOperationException("issue 8: set the stroke of relations");
	}

	public UndoableEdit clearControlPoints(MTCompleteEdge edge)
	{
		throw new UnsupportedOperationException("issue 8: clear the control points of a relation");
	}

	public UndoableEdit setEdgeRouter(MTCompleteEdge edge, EdgeRouter router)
	{
		throw new UnsupportedOperationException("issue 8: set the router of a relation");
	}

	public UndoableEdit addControlPoint(MTCompleteEdge edge, Point[] segment, Point point)
	{
		throw new UnsupportedOperationException("issue 8: add a control point");
	}

	public UndoableEdit moveOnDepth(MTCompleteVertex vertex, ModelingModel.DepthPosition position)
	{
		throw new UnsupportedOperationException("issue 8: change the stacking order");
	}

	public UndoableEdit moveToLayer(Collection<MTCompleteVertex> vertices, MTLayerType layerType)
	{
		throw new UnsupportedOperationException("issue 8: move symbols to a layer");
	}

	public UndoableEdit setHideArrow(Collection<MTCompleteEdge> edges, boolean hide)
	{
		throw new UnsupportedOperationException("issue 8: hide relation arrows");
	}

	public UndoableEdit reverseDirection(Selection selection)
	{
		throw new UnsupportedOperationException("issue 8: reverse relations");
	}

	public UndoableEdit setEdgeType(Collection<MTCompleteEdge> edges, EdgeType type)
	{
		throw new UnsupportedOperationException("issue 8: change the relation type");
	}

	public UndoableEdit setEdgeTitle(MTCompleteEdge edge, String title)
	{
		throw new UnsupportedOperationException("issue 8: set a relation title");
	}

	public UndoableEdit setEdgeTitle(MTCompleteEdge edge, MTLanguage language, String title)
	{
		throw new UnsupportedOperationException("issue 8: set a relation title in a language");
	}

	public UndoableEdit setEdgesTranslated(Collection<MTCompleteEdge> edges, MTLanguage language, boolean translated)
	{
		throw new UnsupportedOperationException("issue 8: mark relation titles translated");
	}

	public UndoableEdit setEdgeLabelFont(Collection<MTCompleteEdge> edges, Font font)
	{
		throw new UnsupportedOperationException("issue 8: set the label font of relations");
	}

	public UndoableEdit setEdgeLabelColor(Collection<MTCompleteEdge> edges, Color color)
	{
		throw new UnsupportedOperationException("issue 8: set the label colour of relations");
	}

	public UndoableEdit setVertexTitle(MTCompleteVertex vertex, String title)
	{
		throw new UnsupportedOperationException("issue 8: rename a symbol");
	}

	public UndoableEdit setVertexTitle(MTCompleteVertex vertex, MTLanguage language, String title)
	{
		throw new UnsupportedOperationException("issue 8: rename a symbol in a language");
	}

	public UndoableEdit setVerticesTranslated(Collection<MTCompleteVertex> vertices, MTLanguage language, boolean translated)
	{
		throw new UnsupportedOperationException("issue 8: mark symbol titles translated");
	}

	public UndoableEdit addSymbol(MTSymbol symbol, boolean createNewSymbol, Rectangle bounds, Font font, Color fontColor)
	{
		throw new UnsupportedOperationException("issue 8: add a symbol");
	}

	public MTCompleteSymbol createSymbol(SymbolVariant variant, String title) throws MTAccessException
	{
		throw new UnsupportedOperationException("issue 8: create a symbol");
	}

	public MTCompleteSymbol loadSymbol(long id) throws MTAccessException
	{
		throw new UnsupportedOperationException("issue 8: load a symbol");
	}

	public UndoableEdit replaceSymbol(MTCompleteVertex vertex, MTCompleteSymbol symbol)
	{
		throw new UnsupportedOperationException("issue 8: replace the symbol of an occurrence");
	}

	public UndoableEdit[] addOutput(MTCompleteVertex source, MTSymbol symbol, boolean createNewSymbol, Font font, Color fontColor, Rectangle bounds, boolean preferLabelOnTop, EdgeRouter router, EdgeType edgeType, boolean reverse, double fromAngle, double toAngle)
	{
		throw new UnsupportedOperationException("issue 8: add a connected symbol");
	}

	public UndoableEdit addEdge(boolean reverse, MTCompleteVertex vertex, MTCompleteVertex anchor, double toAngle, double fromAngle, EdgeRouter router, EdgeType type)
	{
		throw new UnsupportedOperationException("issue 8: connect a snapped symbol");
	}

	public UndoableEdit createEdge(EdgeType type, EdgeRouter router, MTCompleteVertex from, MTCompleteVertex to, List<Point> points, String title, Font font, Color fontColor)
	{
		throw new UnsupportedOperationException("issue 8: create a relation");
	}

	public ModelingRules.Result canCopySubmodel(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point location)
	{
		throw new UnsupportedOperationException("issue 8: check pasting");
	}

	public UndoableEdit copySubmodel(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point location)
	{
		throw new UnsupportedOperationException("issue 8: paste");
	}

	public ModelingRules.Result canCopySubmodelUsingSymbol(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point location)
	{
		throw new UnsupportedOperationException("issue 8: check pasting as copy");
	}

	public UndoableEdit copySubmodelUsingSymbols(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Point location)
	{
		throw new UnsupportedOperationException("issue 8: paste as copy");
	}
}
