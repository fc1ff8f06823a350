/*
 * Builds the context menu for several selected objects, which create picks when the selection is
 * neither empty nor one symbol nor one relation. It starts with the shared cut, copy, paste and
 * delete group. Then come an alignment submenu, the shared appearance entries plus copy
 * appearance, and the shared placement entries. Each group is enabled only on an editable page.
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
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The context menu of several selected objects.
 */
class MultipleSelectionContextMenu extends AbstractContextMenu
{
	MultipleSelectionContextMenu(Selection selection)
	{
		super(selection);
	}

	@Override
	public String getTitle()
	{
		return langBundle.getString("ContextMenu.objects");
	}

	@Override
	protected List<ModelingAction> createModelingActionsImpl(Point location)
	{
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		// With readable passed as true, cut and copy depend only on the page and the controller.
		items.add(new ModelingActionGroup(buildCopyPasteGroup(true), editable));

		// Alignment, sizing, spacing and copy appearance need at least two symbols. A selection of
		// one symbol with relations, or of relations only, leaves them disabled.
		boolean symbols = selection.getVertices().size() > 1;
		List<ModelingAction> align = Arrays.asList(
				createAction("ContextMenu.alignEditor", "align.png", KeyboardShortcut.ALIGN, editable && symbols, () -> controller.showAlignEditor(true)),
				createAction("ContextMenu.alignLeft", "align_left.png", KeyboardShortcut.ADJUST_LEFT, editable && symbols, controller::leftEdge),
				createAction("ContextMenu.alignRight", "align_right.png", KeyboardShortcut.ADJUST_RIGHT, editable && symbols, controller::rightEdge),
				createAction("ContextMenu.alignTop", "align_top.png", KeyboardShortcut.ADJUST_TOP, editable && symbols, controller::topEdge),
				createAction("ContextMenu.alignBottom", "align_bottom.png", KeyboardShortcut.ADJUST_BOTTOM, editable && symbols, controller::bottomEdge),
				createAction("ContextMenu.alignHorizontal", "align_horizontal.png", null, editable && symbols, controller::horizontal),
				createAction("ContextMenu.alignVertical", "align_vertical.png", null, editable && symbols, controller::vertical),
				createAction("ContextMenu.sameSize", "window_size.png", KeyboardShortcut.ADJUST_SIZE, editable && symbols, controller::size),
				createAction("ContextMenu.horizontalSpacing", "distribute_horizontal.png", null, editable && symbols, controller::horizontalSpacing),
				createAction("ContextMenu.verticalSpacing", "distribute_vertical.png", null, editable && symbols, controller::verticalSpacing));
		// The submenu uses the same condition as its entries, so it is disabled as a whole when
		// fewer than two symbols are selected.
		items.add(new ModelingActionGroup(langBundle.getString("ContextMenu.align"), new HiDpiIcon(URLS.createURL("icon:t24/align.png")), align, editable && symbols));

		List<ModelingAction> appearance = buildAppearanceActions();
		// Added to the list buildAppearanceActions returns, which that method allows.
		appearance.add(createAction("ContextMenu.copyAppearance", "painters_palette.png", KeyboardShortcut.ADJUST_COLOR, editable && symbols, controller::copyAppearanceSettings));
		items.add(new ModelingActionGroup(appearance, editable));
		items.add(new ModelingActionGroup(buildPlacementActions(), editable));
		return items;
	}
}
