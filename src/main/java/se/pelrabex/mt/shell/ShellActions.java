/*
 * Builds the main window's actions, menu bar, toolbar and key bindings from fixed layouts of
 * action ids. init recreates the actions from DefaultShellActions, adds a switch-workspace action
 * when allowed, fills the menus from MENUS, binds the keystrokes of unnamed actions on the root
 * pane, refills the toolbar of a MainFrame and listens to the binder so export is enabled only on
 * model pages. getAction reads the map that init fills, and swing expects every action to be a
 * SwingActionWrapper.
 */
package se.pelrabex.mt.shell;

import galvovan.Application;
import galvovan.gui.MainFrame;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderAdapter;
import se.pelrabex.extensions.ui.BinderEvent;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellAction;
import se.pelrabex.mt.shell.DefaultShellActions.ActionID;
import se.pelrabex.mt.shell.DefaultShellActions.MenuID;
import se.pelrabex.mt.shell.DefaultShellActions.SwingActionWrapper;
import se.pelrabex.mt.shell.binder.BinderImpl;

/**
 * The actions of the main window (see DefaultShellActions), kept by id, with the menu bar and key bindings that run
 * them.
 */
public class ShellActions
{
	/**
	 * Menu layouts by menu id; a null entry becomes a separator and an id without an action is
	 * skipped.
	 */
	private static final Map<MenuID, ActionID[]> MENUS = new EnumMap<>(MenuID.class);

	/**
	 * Toolbar layout where null is a separator; each non-null id here must have an action after
	 * init, because the buttons are added without a null check.
	 */
	private static final ActionID[] TOOLBAR = { ActionID.NEW_MODEL, ActionID.OPEN_MODEL, null, ActionID.PRINT_MODEL,
		ActionID.EXPORT_TO_IMAGE, ActionID.PUBLISH, null, ActionID.START_PAGE, ActionID.SEARCH };

	static
	{
		MENUS.put(MenuID.FILE, new ActionID[] { ActionID.NEW_MODEL, ActionID.OPEN_MODEL, null, ActionID.CLOSE,
			ActionID.CLOSE_ALL, ActionID.CLOSE_OTHERS, null, ActionID.PRINT_MODEL, ActionID.EXPORT_TO_IMAGE,
			ActionID.PUBLISH, null, ActionID.SWITCH_WORKSPACE, ActionID.CLOSE_REPOSITORY });
		MENUS.put(MenuID.TOOLS, new ActionID[] { ActionID.OPTIONS, ActionID.COLORS, ActionID.PERMISSION_SETTINGS });
		MENUS.put(MenuID.VIEW, new ActionID[] { ActionID.TOGGLE_TREE, null, ActionID.START_PAGE, ActionID.SEARCH });
		MENUS.put(MenuID.HELP, new ActionID[] { ActionID.SHORTCUTS, ActionID.SUPPORT_INFO, ActionID.LICENSE_KEY,
			ActionID.ABOUT_DIALOG });
	}

	private final Map<String, ShellAction> actions = new HashMap<>();

	private Binder listenedBinder;

	/**
	 * Creates the actions for the shell's frame and puts them in its menu bar and key bindings.
	 * 
	 * @param switchWorkspace
	 *            if the user may switch to another workspace
	 * @param singleWorkspace
	 *            if the repository has a single workspace
	 */
	public void init(final Shell shell, final Binder binder, final boolean switchWorkspace,
			final boolean singleWorkspace)
	{
		// Cleared so that a repeated init starts from freshly created actions.
		actions.clear();
		final JFrame frame = shell.getShellFrame();
		final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
		final DefaultShellActions defaults = new DefaultShellActions(ExtensionFramework.getStore(), shell, binder,
				frame);
		for (final ShellAction action : defaults.createDefaultActions())
		{
			actions.put(action.getID(), action);
		}
		// Added only when switching is allowed and the repository has more than one workspace;
		// otherwise getAction returns null for it and the FILE menu leaves it out.
		if (switchWorkspace && !singleWorkspace)
		{
			actions.put(ActionID.SWITCH_WORKSPACE.name(), new SwingActionWrapper(ActionID.SWITCH_WORKSPACE.name(),
					new AbstractAction(langBundle.getString("ShellActions.switchWorkspace"))
					{
						@Override
						public void actionPerformed(final ActionEvent e)
						{
							switchWorkspace(frame, langBundle);
						}
					}));
		}
		final JMenuBar bar = new JMenuBar();
		// Menus appear in MenuID declaration order, and each MenuID needs a layout in MENUS.
		for (final MenuID id : MenuID.values())
		{
			final JMenu menu = new JMenu(langBundle.getString("ShellActions.menu." + id.name()));
			for (final ActionID a : MENUS.get(id))
			{
				// Looked up before the separator test, which works because getAction returns null
				// for a null id.
				final ShellAction action = getAction(a);
				if (a == null)
				{
					menu.addSeparator();
				}
				else if (action != null)
				{
					// TOGGLE_TREE gets a check box item so its on or off state shows in the menu.
					menu.add(a == ActionID.TOGGLE_TREE ? new JCheckBoxMenuItem(swing(action))
							: new JMenuItem(swing(action)));
				}
			}
			// A previous-page item on Alt+Left is added to the VIEW menu only when the binder is a
			// BinderImpl.
			if (id == MenuID.VIEW && binder instanceof BinderImpl)
			{
				final Action previous = new AbstractAction(langBundle.getString("ShellActions.previousPage"))
				{
					@Override
					public void actionPerformed(final ActionEvent e)
					{
						((BinderImpl) binder).previousPage();
					}
				};
				previous.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
				menu.add(previous);
			}
			bar.add(menu);
		}
		frame.setJMenuBar(bar);
		for (final ShellAction action : actions.values())
		{
			// An action with a keystroke but no name gets its stroke bound on the root pane for
			// the whole focused window, mapped by its id to the wrapped Swing action.
			if (action.getKeyStroke() != null && swing(action).getValue(Action.NAME) == null)
			{
				frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(action.getKeyStroke(), action.getID());
				frame.getRootPane().getActionMap().put(action.getID(), swing(action));
			}
		}
		if (frame instanceof MainFrame)
		{
			final JToolBar toolBar = ((MainFrame) frame).getToolBar();
			// Emptied first so a repeated init does not add the buttons twice.
			toolBar.removeAll();
			for (final ActionID a : TOOLBAR)
			{
				if (a == null)
				{
					toolBar.addSeparator();
				}
				else
				{
					// setHideActionText(false) keeps the action's text shown beside its icon.
					toolBar.add(swing(getAction(a))).setHideActionText(false);
				}
			}
		}
		// One listener per distinct binder, so repeated init on the same binder adds no duplicate;
		// the listener reads this object's current actions through getAction.
		if (listenedBinder != binder)
		{
			listenedBinder = binder;
			binder.addBinderListener(new BinderAdapter()
			{
				@Override
				public void pageSelected(final BinderEvent evt)
				{
					updateExport(binder);
				}

				@Override
				public void pageClosed(final BinderEvent evt)
				{
					updateExport(binder);
				}
			});
		}
		// Sets the export state for the page selected right now, before any binder event.
		updateExport(binder);
	}

	/**
	 * Export to image works on the selected model page only.
	 */
	private void updateExport(final Binder binder)
	{
		final ShellAction export = getAction(ActionID.EXPORT_TO_IMAGE);
		final Page<?> page = binder.getSelectedPage();
		if (export != null)
		{
			// Disabled when no page is selected or the selected page does not hold a model.
			export.setEnabled(page != null && page.getContent() instanceof MTModelHeader);
		}
	}

	private static Action swing(final ShellAction action)
	{
		// The cast fails with ClassCastException for any ShellAction that is not a
		// SwingActionWrapper.
		final Action a = ((SwingActionWrapper) action).getAction();
		if (action.getKeyStroke() != null)
		{
			// The keystroke goes onto the wrapped Action itself, so menu items and buttons built
			// from it show the shortcut.
			a.putValue(Action.ACCELERATOR_KEY, action.getKeyStroke());
		}
		return a;
	}

	private static void switchWorkspace(final JFrame frame, final ResourceBundle langBundle)
	{
		final MTStore store = ExtensionFramework.getStore();
		try
		{
			// Copied into a new list so the current workspace can be removed without touching the
			// store's collection.
			final List<MTWorkspaceHeader> others = new ArrayList<>(store.getWorkspaces(store.getCurrentRepository()));
			others.remove(store.getCurrentWorkspace());
			final Object chosen = JOptionPane.showInputDialog(frame,
					langBundle.getString("RepositoryActions.chooseWorkspace"),
					langBundle.getString("ShellActions.switchWorkspace"), JOptionPane.QUESTION_MESSAGE, null,
					others.toArray(), others.isEmpty() ? null : others.get(0));
			// null when the user cancels, which leaves the current workspace open.
			if (chosen != null)
			{
				Application.closeWorkspace(true, false, (MTWorkspaceHeader) chosen);
			}
		}
		catch (final Exception ex)
		{
			// Any failure, from listing the workspaces to closing the current one, is shown to the
			// user instead of being thrown on.
			ExceptionHandler.show(ex);
		}
	}

	/**
	 * Returns the action with the id, or null before init.
	 */
	public ShellAction getAction(final DefaultShellActions.ActionID id)
	{
		// A null id, as used for separators in the layouts, gives null.
		return id == null ? null : actions.get(id.name());
	}
}
