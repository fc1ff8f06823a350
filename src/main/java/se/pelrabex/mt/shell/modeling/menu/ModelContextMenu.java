/*
 * Builds the context menu shown when nothing is selected. It has three groups: paste and paste as
 * copy, the grid and margin toggles, and properties. The paste entries need an editable page and
 * something the controller can paste. The toggles and properties stay enabled on a read-only page.
 */
package se.pelrabex.mt.shell.modeling.menu;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.KeyboardShortcut;

/**
 * The context menu of the model itself, shown when nothing is selected.
 */
class ModelContextMenu extends AbstractContextMenu
{
	ModelContextMenu(Selection selection)
	{
		super(selection);
	}

	@Override
	public String getTitle()
	{
		return langBundle.getString("ContextMenu.model");
	}

	@Override
	protected List<ModelingAction> createModelingActionsImpl(Point location)
	{
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		// The group itself is disabled on a read-only page, whatever the controller can paste.
		items.add(new ModelingActionGroup(Arrays.asList(
				createAction("ContextMenu.paste", "paste.png", KeyboardShortcut.PASTE, editable && controller.canPaste(), controller::paste),
				createAction("ContextMenu.pasteAsCopy", "paste.png", KeyboardShortcut.PASTE_AS_COPY, editable && controller.canPaste(), controller::pasteAsCopy)),
				editable));
		items.add(new ModelingActionGroup(Arrays.asList(
				createAction("ContextMenu.grid", "grid.png", KeyboardShortcut.USE_GRID, true, controller::toggleGrid),
				createAction("ContextMenu.margin", "document_margins.png", null, true, controller::toggleMargin)),
				true));
		items.add(new ModelingActionGroup(Arrays.asList(createPropertiesAction(true)), true));
		return items;
	}
}
