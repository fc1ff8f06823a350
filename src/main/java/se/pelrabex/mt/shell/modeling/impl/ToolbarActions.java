/*
 * Turns a modelling page's controller, view and shell state into the ordered action groups the
 * toolbar shows: undo and redo, zoom, switches, symbol tools, relation and routers, share, then
 * the external groups. A listener keeps undo and redo enabled in step with the controller until
 * dispose removes it. The chosen edge router id survives calls to createActions and falls back to
 * the default when the offered routers lack it. showWorkflow lets the user pick the model's
 * workflow state from localized titles.
 */
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.drawable.DrawableIconFactory;
import se.pelrabex.extensions.renderer.ModelDecorator;
import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.WorkflowState;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;
import se.pelrabex.mt.osgi.ShellImpl;
import se.pelrabex.mt.shell.modeling.impl.decorators.QuickDrawDecorator;
import se.pelrabex.mt.shell.modeling.impl.decorators.ViewDecoratorFilter;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Builds the toolbar actions of a modelling page: undo and redo, zoom, the view switches, a tool per symbol variant (the
 * first nine selectable with the keys 1 to 9), the relation tool with the edge routers, and the external actions.
 */
public class ToolbarActions
{
	/**
	 * The fallback router id, used at first and whenever the remembered id is not among the
	 * routers offered.
	 */
	private static final String DEFAULT_ROUTER_ID = "se.pelrabex.mt.router.def.router";
	private static final int ICON_SIZE = 24;
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final DefaultModelingController controller;
	private final DefaultModelingView view;
	private final ShellImpl shell;
	private final DrawableIconFactory iconFactory;
	/**
	 * Holds only the listener registered by the latest createActions call, and that is the one
	 * dispose removes.
	 */
	private UndoableStateListener undoListener;
	/**
	 * Kept across toolbar rebuilds so that the router the user picked stays selected.
	 */
	private String routerID = DEFAULT_ROUTER_ID;

	public ToolbarActions(DefaultModelingController controller, DefaultModelingView view, ShellImpl shell, DrawableIconFactory iconFactory)
	{
		this.controller = controller;
		this.view = view;
		this.shell = shell;
		this.iconFactory = iconFactory;
	}

	public List<ModelingActionGroup> createActions(Collection<SymbolType> symbolTypes, Collection<EdgeType> edgeTypes, Set<EdgeRouter> routers,
			List<ModelingActionGroup> external)
	{
		// Read once; the actions built here keep this enabled state until the toolbar is rebuilt.
		boolean editable = controller.isEditable();
		List<ModelingActionGroup> groups = new ArrayList<ModelingActionGroup>();

		Action undo = action("ModelingToolbar.undo", "undo.png", controller::undo);
		Action redo = action("ModelingToolbar.redo", "redo.png", controller::redo);
		// Initial states are set here; afterwards the listener refreshes them whenever the
		// controller's undo state changes.
		undo.setEnabled(controller.canUndo());
		redo.setEnabled(controller.canRedo());
		undoListener = () ->
		{
			undo.setEnabled(controller.canUndo());
			redo.setEnabled(controller.canRedo());
		};
		controller.addUndoableStateListener(undoListener);
		groups.add(group(undo, redo));

		groups.add(group(
				action("ModelingToolbar.zoomIn", "zoom_in.png", () -> controller.zoomIn(false)),
				action("ModelingToolbar.zoomOut", "zoom_out.png", () -> controller.zoomOut(false)),
				action("ModelingToolbar.zoomReset", "zoom_100.png", () -> controller.zoomTo(100, false))));

		List<Action> switches = new ArrayList<Action>();
		Action grid = action("ModelingToolbar.grid", "grid.png", controller::toggleGrid);
		// A shell without a grid counts as grid off.
		grid.putValue(Action.SELECTED_KEY, shell.getGrid() != null && shell.getGrid().isOn());
		switches.add(grid);
		// The quick-draw switch is offered only when one of the controller's decorators is a
		// QuickDrawDecorator, and it is disabled on a page that cannot be edited.
		if (controller.getDecorators().stream().anyMatch(d -> d instanceof QuickDrawDecorator))
		{
			Action quickDraw = action("ModelingToolbar.quickDraw", "pencil.png", () -> controller.setQuickDrawEnabled(!controller.isQuickDrawEnabled()));
			quickDraw.putValue(Action.SELECTED_KEY, controller.isQuickDrawEnabled());
			quickDraw.setEnabled(editable);
			switches.add(quickDraw);
		}
		ViewDecoratorFilter filter = controller.getDecoratorFilter();
		for (ModelDecorator decorator : view.getModelDecorators())
		{
			// Only hideable decorators enabled for this model type get a switch, and each switch
			// flips its decorator in the shared filter.
			if (decorator.isHideable() && decorator.isEnabled(controller.getModel().getModelType()))
			{
				Action action = new AbstractAction(decorator.getName(), decorator.getIcon())
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						filter.setEnabled(decorator, !filter.isEnabled(decorator));
					}
				};
				action.putValue(Action.SHORT_DESCRIPTION, decorator.getName());
				action.putValue(Action.SELECTED_KEY, filter.isEnabled(decorator));
				switches.add(action);
			}
		}
		groups.add(group(switches.toArray(new Action[0])));

		// The controller's icon factory takes precedence over the one given to the constructor;
		// with neither, the tools have no icons.
		DrawableIconFactory icons = controller.getDrawableIconFactory() != null ? controller.getDrawableIconFactory() : iconFactory;
		List<Action> tools = new ArrayList<Action>();
		for (SymbolType type : symbolTypes)
		{
			for (SymbolVariant variant : type.getVariants())
			{
				Icon icon = icons == null ? null : view.transformSymbolIcon(variant, icons.getIcon(variant, ICON_SIZE));
				Action action = new AbstractAction(variant.getName(), icon)
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						controller.placeSymbol(variant);
					}
				};
				action.putValue(Action.SHORT_DESCRIPTION, variant.getName());
				// The variant id makes ModelingToolbar show this action as a toggle button
				// registered under that id.
				action.putValue(ModelingToolbar.TOOL_ID, variant.getID());
				// Keys 1 to 9 go to the first nine variants across all types. The fourth tool sees
				// tools.size() of 3 and gets VK_1 + 3, which is VK_4 because the digit key codes
				// are consecutive. The tenth tool and later ones get no key.
				if (tools.size() < 9)
				{
					action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_1 + tools.size(), 0));
				}
				action.setEnabled(editable);
				tools.add(action);
			}
		}
		groups.add(group(tools.toArray(new Action[0])));

		List<Action> relations = new ArrayList<Action>();
		Action relation = action("ModelingToolbar.relation", "graph_connection_directed.png", controller::placeRelation);
		// A fixed id for the relation tool; it is enabled only on an editable page with at least
		// one edge type.
		relation.putValue(ModelingToolbar.TOOL_ID, "RELATION");
		relation.setEnabled(editable && !edgeTypes.isEmpty());
		relations.add(relation);
		// A remembered id that is missing from this set falls back to the default id, and if the
		// default is absent too, no router is shown as selected.
		if (routers.stream().noneMatch(r -> r.getID().equals(routerID)))
		{
			routerID = DEFAULT_ROUTER_ID;
		}
		List<Action> routerActions = new ArrayList<Action>();
		for (EdgeRouter router : routers)
		{
			Action action = new AbstractAction(router.getName())
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Picking a router marks it selected and clears the others, so the routers
					// behave like radio buttons. routerActions is captured by reference, so this
					// sees every router added after this action was created.
					routerID = router.getID();
					controller.setCurrentEdgeRouter(router);
					for (Action other : routerActions)
					{
						other.putValue(Action.SELECTED_KEY, other == this);
					}
				}
			};
			action.putValue(Action.SHORT_DESCRIPTION, router.getName());
			action.putValue(Action.SELECTED_KEY, router.getID().equals(routerID));
			action.setEnabled(editable);
			routerActions.add(action);
		}
		// Router choices are shown only when there are at least two; with one or none the group
		// holds just the relation tool.
		if (routerActions.size() > 1)
		{
			relations.addAll(routerActions);
		}
		groups.add(group(relations.toArray(new Action[0])));

		// Share always forms a group of its own, and the external groups are appended after it
		// unchanged.
		groups.add(group(new ShareAction(controller, shell)));
		groups.addAll(external);
		return groups;
	}

	/**
	 * Shows the workflow transitions of the page's model.
	 */
	public void showWorkflow()
	{
		// These titles are matched position by position with WorkflowState.values(): the current
		// state is found by its ordinal and the chosen title's index selects the new state, so the
		// third title maps to values()[2].
		String[] keys = { "draft", "new", "maintenance", "underRevision", "underApproval", "approved", "underReview", "archived" };
		List<String> titles = new ArrayList<String>();
		for (String key : keys)
		{
			titles.add(langBundle.getString("WorkflowState." + key));
		}
		MTCompleteModel model = controller.getModel().getModelData();
		Object chosen = JOptionPane.showInputDialog(shell.getShellFrame(), langBundle.getString("ToolbarActions.workflowMessage"),
				langBundle.getString("ToolbarActions.workflowTitle"), JOptionPane.QUESTION_MESSAGE, null, titles.toArray(),
				titles.get(model.getWorkflowState().ordinal()));
		// null means the dialog was cancelled, and then nothing changes.
		if (chosen != null)
		{
			try
			{
				ExtensionFramework.getStore().getCurrentWorkspace().setWorkflowState(model, WorkflowState.values()[titles.indexOf(chosen)]);
				// The page model is reloaded so that it shows the stored state.
				controller.getModel().reload();
			}
			catch (MTAccessException ex)
			{
				// A store refusal is shown as an error in the view, and no reload happens.
				view.showErrorMessage(langBundle.getString("ToolbarActions.workflowTitle"), ex.getMessage());
			}
		}
	}

	/**
	 * Stops following the controller's undo history.
	 */
	public void dispose()
	{
		// Clearing the field makes a second call do nothing.
		if (undoListener != null)
		{
			controller.removeUndoableStateListener(undoListener);
			undoListener = null;
		}
	}

	private Action action(String key, String iconFileName, Runnable command)
	{
		// Label and tooltip both come from the bundle key, and ResourceBundle.getString throws
		// MissingResourceException for a key it lacks.
		Action action = new AbstractAction(langBundle.getString(key), new HiDpiIcon(URLS.createURL("icon:t24/" + iconFileName)))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				command.run();
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, langBundle.getString(key));
		return action;
	}

	/**
	 * Wraps each Swing action in a ModelingAction, keeping the given order.
	 */
	private static ModelingActionGroup group(Action... actions)
	{
		List<ModelingAction> items = new ArrayList<ModelingAction>();
		for (Action action : actions)
		{
			items.add(new ModelingAction(action));
		}
		return new ModelingActionGroup(items, true);
	}
}
