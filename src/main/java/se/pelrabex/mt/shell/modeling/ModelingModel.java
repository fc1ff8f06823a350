package se.pelrabex.mt.shell.modeling;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;

import javax.swing.undo.UndoableEdit;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEditState;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayer;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTRemoteChangeHandler;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.rule.ModelingRules;
import se.pelrabex.extensions.ui.modeling.Selection;

/**
 * The editing model behind one diagram page: the loaded model, its layers and the rules for moving and resizing.
 */
public interface ModelingModel
{
	/** A resize handle of a symbol or label. */
	enum Direction
	{
		NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST
	}

	/** The ways symbols can be aligned to the lead symbol. */
	enum AlignType
	{
		/**
		 * AlignEditor shows one check box per constant, in declaration order, under the key
		 * "AlignEditor." plus the name, so a new or renamed constant needs that bundle key.
		 */
		ALIGN_VERTICAL_HORIZONTAL, ALIGN_SIZE, ALIGN_HEIGHT, ALIGN_WIDTH, ALIGN_LEFT_EDGE, ALIGN_RIGHT_EDGE, ALIGN_TOP,
		ALIGN_BOTTOM, ALIGN_CIRCLE, ALIGN_HORIZONTAL, ALIGN_VERTICAL, ALIGN_VERTICAL_SPACING, ALIGN_HORIZONTAL_SPACING
	}

	/** Where a symbol goes in the stacking order. */
	enum DepthPosition
	{
		/**
		 * Outward is later in the stacking order and painted above; OUTERMOST puts the symbol on
		 * top of the visible symbols.
		 */
		NEXT_OUTWARD, OUTERMOST, NEXT_INWARD, INNERMOST
	}

	/** The outcome of a symbol type change: the rule result, whether it timed out, and the edit when it was done. */
	final class SymbolTypeChangeResult
	{
		private final ModelingRules.Result result;
		private final boolean timeout;
		private final UndoableEdit edit;

		public SymbolTypeChangeResult(ModelingRules.Result result, boolean timeout, UndoableEdit edit)
		{
			this.result = result;
			this.timeout = timeout;
			this.edit = edit;
		}

		public ModelingRules.Result result()
		{
			return result;
		}

		public boolean isTimeout()
		{
			return timeout;
		}

		public UndoableEdit getUndoableEdit()
		{
			return edit;
		}
	}

	/**
	 * Adding the same listener twice makes it receive every event twice.
	 */
	void addModelingModelListener(ModelingModelListener listener);

	/** Removes the listener; null is ignored. */
	void removeModelingModelListener(ModelingModelListener listener);

	MTRemoteChangeHandler getDefaultErrorHandler();

	void setDefaultErrorHandler(MTRemoteChangeHandler handler);

	void reload();

	void releaseLock();

	MTCompleteModel getModelData();

	ModelType getModelType();

	MTLanguage getLanguage();

	MTEditState getEditState();

	Collection<SymbolType> getSymbolTypes();

	/**
	 * In model units; a change to the returned size does not reach the model.
	 */
	Dimension getMaximumModelSize();

	/**
	 * The preferred collection must not be null; a preferred hit wins over a higher symbol.
	 */
	MTCompleteVertex getVertex(Point p, boolean includeLabels, Collection<MTCompleteVertex> preferred);

	MTCompleteEdge getEdge(Point p, boolean includeLabels, Collection<MTCompleteEdge> preferred);

	/**
	 * The two ends of the edge segment at the point, from the first visible edge that has one, or
	 * null.
	 */
	Point[] getSegment(Point p);

	Collection<MTCompleteVertex> getVertices(Rectangle area, boolean includeLabels);

	Collection<MTCompleteVertex> getVisibleVertices();

	Collection<MTCompleteEdge> getVisibleEdges();

	boolean isLabelVisible(MTCompleteVertex vertex);

	/**
	 * False when the page is not editable or any selected symbol or relation cannot move; an empty
	 * selection on an editable page can move.
	 */
	boolean canMove(Selection selection, Point offset);

	boolean isMovable(MTCompleteVertex vertex);

	boolean isMovable(MTCompleteEdge edge);

	boolean canResize(Selection selection, Direction direction, Point offset);

	boolean isResizable(MTCompleteVertex vertex);

	List<MTLayerType> getLayerTypes();

	/** A modifiable copy of the visible layer types. */
	Collection<MTLayerType> getVisibleLayerTypes();

	/**
	 * Replaces the whole set of visible layer types and fires a layer visibility change.
	 */
	void setVisibleLayerTypes(Collection<MTLayerType> types);

	Collection<MTLayerType> getHiddenLayerTypes();

	Collection<MTLayer> getVisibleLayers();

	void setLayerTypeOpacity(MTLayerType type, float opacity);

	void addLayerType(MTLayerType type);

	void removeLayerType(MTLayerType type);

	/**
	 * Parallel lists: zOrders.get(i) is the new z-order of types.get(i), so zOrders must be at
	 * least as long as types.
	 */
	void setLayerZOrder(List<MTLayerType> types, List<Integer> zOrders);
}
