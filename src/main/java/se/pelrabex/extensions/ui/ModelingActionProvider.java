package se.pelrabex.extensions.ui;

import java.awt.Point;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;

/**
 * A service that adds modeling actions to the context menus, and to key strokes and double-clicks
 * (key stroke null) on models, symbols and relations.
 */
public interface ModelingActionProvider
{
	/**
	 * The context menu actions for the symbol, clicked at the location within the invoker.
	 */
	List<ModelingAction> getActionsForCompleteVertex(MTCompleteVertex vertex, JComponent invoker, Point location);

	/**
	 * The action for the key stroke (or the double-click) on the symbol, or null.
	 */
	ModelingAction getShortcutActionForCompleteVertex(MTCompleteVertex vertex, KeyStroke ks, boolean doubleClick,
			JComponent invoker, Point location);

	/**
	 * As for symbols: a double-click comes with a null key stroke, and null is returned when no
	 * action applies.
	 */
	ModelingAction getShortcutActionForCompleteEdge(MTCompleteEdge edge, KeyStroke ks, boolean doubleClick,
			JComponent invoker, Point location);

	/**
	 * The same for the model itself, with the same rules for null.
	 */
	ModelingAction getShortcutActionForCompleteModel(MTCompleteModel model, KeyStroke ks, boolean doubleClick,
			JComponent invoker, Point location);

	/**
	 * The names of the KeyboardShortcuts that this provider takes over in the model, or null.
	 */
	Collection<String> getOverriddenShortcuts(MTCompleteModel model);
}
