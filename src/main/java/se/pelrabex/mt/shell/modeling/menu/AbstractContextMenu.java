package se.pelrabex.mt.shell.modeling.menu;

import galvovan.language.Babel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.KeyboardShortcut;
import se.pelrabex.mt.gui.ModelChooserDialog;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The context menu of a modelling page for a kind of selection: {@link #create(Selection)} picks the menu, and the
 * subclasses build their entries from the shared groups and actions here.
 */
public abstract class AbstractContextMenu
{
	/**
	 * Loaded once for all menus. A missing key makes getString throw while the menu is being
	 * built.
	 */
	protected static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	protected final Selection selection;
	/**
	 * Set by createModelingActions; the builder methods below read it and must run only after
	 * that.
	 */
	protected DefaultModelingController controller;
	protected boolean editable;

	protected AbstractContextMenu(Selection selection)
	{
		this.selection = selection;
	}

	/**
	 * The menu for the selection: the model's menu when it is empty, else the menu of one symbol, of one relation or of several objects.
	 */
	public static AbstractContextMenu create(Selection selection)
	{
		// Emptiness is checked first. Anything that is not one symbol or one relation gets the
		// menu for several objects.
		if (selection.isEmpty())
		{
			return new ModelContextMenu(selection);
		}
		if (selection.isSingleVertexSelection())
		{
			return new SingleVertexSelectionContextMenu(selection);
		}
		if (selection.isSingleEdgeSelection())
		{
			return new SingleEdgeSelectionContextMenu(selection);
		}
		return new MultipleSelectionContextMenu(selection);
	}

	public abstract String getTitle();

	/**
	 * Builds the entries for the controller's page; location is the point the menu opens at.
	 */
	public List<ModelingAction> createModelingActions(DefaultModelingController controller, Point location)
	{
		// Stored before building so the subclass and shared builders can read them.
		this.controller = controller;
		this.editable = controller.isEditable();
		return createModelingActionsImpl(location);
	}

	protected abstract List<ModelingAction> createModelingActionsImpl(Point location);

	/**
	 * Whether the breakdown entries (new, link, remove) are enabled for the selection.
	 */
	protected boolean isBreakdownEnabled()
	{
		// Always true here. Every breakdown entry consults it, so an override disables them all
		// together.
		return true;
	}

	/**
	 * Sets the name, description, icon (a file name of the 24 pixel icons), accelerator and enabled state of the action.
	 */
	protected void populateAction(Action action, String name, String shortDescription, String iconFileName, KeyStroke accelerator, boolean enabled)
	{
		action.putValue(Action.NAME, name);
		action.putValue(Action.SHORT_DESCRIPTION, shortDescription);
		if (iconFileName != null)
		{
			// Without an icon name, SMALL_ICON is left untouched.
			action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/" + iconFileName)));
		}
		action.putValue(Action.ACCELERATOR_KEY, accelerator);
		action.setEnabled(enabled);
	}

	/**
	 * An action running the command, named by the language key.
	 */
	protected ModelingAction createAction(String nameKey, String iconFileName, KeyboardShortcut shortcut, boolean enabled, Runnable command)
	{
		// Without a shortcut the action gets no accelerator.
		return createNamedAction(langBundle.getString(nameKey), iconFileName, shortcut == null ? null : shortcut.getKeyStroke(), enabled, command);
	}

	protected ModelingAction createNamedAction(String name, String iconFileName, KeyStroke accelerator, boolean enabled, Runnable command)
	{
		Action action = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				command.run();
			}
		};
		populateAction(action, name, null, iconFileName, accelerator, enabled);
		return new ModelingAction(action);
	}

	protected List<ModelingAction> buildCopyPasteGroup(boolean readable)
	{
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		// Cut and copy need a readable selection. Cut, paste and delete also need an editable
		// page.
		items.add(createAction("ContextMenu.cut", "cut.png", KeyboardShortcut.CUT, editable && readable && controller.canCut(), controller::cut));
		items.add(createAction("ContextMenu.copy", "copy.png", KeyboardShortcut.COPY, readable && controller.canCopy(), controller::copy));
		items.add(createAction("ContextMenu.paste", "paste.png", KeyboardShortcut.PASTE, editable && controller.canPaste(), controller::paste));
		items.add(createAction("ContextMenu.delete", "delete.png", KeyboardShortcut.DELETE, editable && controller.canRemove(), controller::remove));
		return items;
	}

	/**
	 * The size and label entries of the selected symbols; the list may be added to.
	 */
	protected List<ModelingAction> buildAppearanceActions()
	{
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		items.add(createAction("ContextMenu.defaultSize", "window_size.png", null, editable, controller::setDefaultSize));
		items.add(createAction("ContextMenu.lockProportions", "lock.png", null, editable, controller::lockProportions));
		items.add(createAction("ContextMenu.showLabels", "text.png", null, editable, controller::showLabels));
		items.add(createAction("ContextMenu.centerLabel", "text_align_center.png", KeyboardShortcut.CENTER_ALIGN_LABEL, editable, controller::centerAlignLabel));
		return items;
	}

	/**
	 * Whether the colours of the vertex's drawable may be changed.
	 */
	protected boolean isColorTransformable(MTCompleteVertex vertex)
	{
		Drawable drawable = vertex.getDrawable();
		Rectangle bounds = vertex.getBounds();
		// A null drawable means no colours can change. One shape with a transformable fill or
		// stroke is enough.
		for (int i = 0; drawable != null && i < drawable.getShapeCount(bounds); i++)
		{
			if (drawable.isPaintTransformable(Drawable.PaintMode.FILL, i) || drawable.isPaintTransformable(Drawable.PaintMode.STROKE, i))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The placement entries of the selection (freeze, snap to grid, layer); the list may be added to.
	 */
	protected List<ModelingAction> buildPlacementActions()
	{
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		items.add(createAction("ContextMenu.freeze", "pin.png", KeyboardShortcut.FREEZE, editable, controller::freeze));
		items.add(createAction("ContextMenu.snapToGrid", "grid.png", KeyboardShortcut.SNAP_TO_GRID, editable, controller::alignToGrid));
		List<ModelingAction> layers = new ArrayList<ModelingAction>();
		for (MTLayerType type : controller.getModel().getLayerTypes())
		{
			// Each entry captures its own layer type.
			layers.add(createNamedAction(type.getTitle(), null, null, editable, () -> controller.moveToLayer(type)));
		}
		// With no layer types the submenu is left out entirely.
		if (!layers.isEmpty())
		{
			items.add(new ModelingActionGroup(langBundle.getString("ContextMenu.moveToLayer"), new HiDpiIcon(URLS.createURL("icon:t24/layers.png")), layers, editable));
		}
		return items;
	}

	protected ModelingAction createEditLabelAction(Point location, boolean enabled)
	{
		return createAction("ContextMenu.editLabel", "text_edit.png", KeyboardShortcut.EDIT_LABEL, editable && enabled, () -> controller.editLabel(location));
	}

	protected ModelingAction createPropertiesAction(boolean enabled)
	{
		return createAction("ContextMenu.properties", "properties.png", KeyboardShortcut.PROPERTIES, enabled, controller::properties);
	}

	/**
	 * The submenu of one breakdown model of the vertex: open it, or remove it as breakdown.
	 */
	protected ModelingAction createModelBreakdownAction(MTCompleteVertex vertex, MTModelHeader model, boolean enabled)
	{
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		// Opening is always enabled. Only the removal depends on editability and
		// isBreakdownEnabled().
		items.add(createOpenAction(model, langBundle.getString("ContextMenu.open"), null));
		items.add(createAction("ContextMenu.removeBreakdown", "delete.png", null, editable && enabled && isBreakdownEnabled(),
				() -> controller.removeBreakdown(vertex.getSymbol(), model)));
		return new ModelingActionGroup(model.getTitle(), modelIcon(model.getTypeID()), items, true);
	}

	/**
	 * The submenu creating a breakdown of the selection: a new model of a model type, or a link to an existing model.
	 */
	protected ModelingAction createNewBreakdownAction(boolean enabled)
	{
		// One flag governs every entry and the submenu itself.
		boolean on = editable && enabled && isBreakdownEnabled();
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		// One entry for each model type of each installed model extension.
		for (ModelExtension extension : ExtensionFramework.getServices(ModelExtension.class))
		{
			for (ModelType type : extension.getModelTypes())
			{
				ModelingAction item = createNamedAction(type.getName(), null, null, on, () -> controller.createBreakdown(type));
				item.getSwingAction().putValue(Action.SMALL_ICON, modelIcon(type.getID()));
				items.add(item);
			}
		}
		items.add(createAction("ContextMenu.linkBreakdown", "link.png", null, on, this::linkBreakdown));
		return new ModelingActionGroup(langBundle.getString("ContextMenu.newBreakdown"), new HiDpiIcon(URLS.createURL("icon:t24/nav_down.png")), items, on);
	}

	private void linkBreakdown()
	{
		// The chosen model is read right after setVisible returns. A null model means nothing is
		// linked.
		ModelChooserDialog dialog = new ModelChooserDialog(controller.getShell().getShellFrame(), true, null);
		dialog.setLocationRelativeTo(controller.getShell().getShellFrame());
		dialog.setVisible(true);
		MTModelHeader model = dialog.getSelectedModel();
		if (model != null)
		{
			controller.createBreakdown(model);
		}
	}

	protected ModelingAction createOpenAction(MTModelHeader model, String title, Icon icon)
	{
		// Opening is enabled whatever the page's editability.
		ModelingAction item = createNamedAction(title, null, null, true, () -> controller.getShell().open(model));
		item.getSwingAction().putValue(Action.SMALL_ICON, icon);
		return item;
	}

	protected ModelingAction createOpenAction(MTModelHeader model)
	{
		return createOpenAction(model, model.getTitle(), modelIcon(model.getTypeID()));
	}

	protected ModelingAction createOpenAction(MTSymbolHeader symbol)
	{
		return createNamedAction(symbol.getTitle(), "element.png", null, true, () -> controller.getShell().open(symbol));
	}

	protected ModelingAction createOpenAction(MTDocumentHeader document)
	{
		return createNamedAction(document.getTitle(), "document.png", null, true, () -> controller.getShell().open(document));
	}

	private static Icon modelIcon(String typeID)
	{
		// The icon is looked up by the model type's ID.
		return new HiDpiIcon(URLS.createURL("icon:model/24/" + typeID));
	}
}
