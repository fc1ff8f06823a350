package se.pelrabex.mt.shell;

import java.util.HashMap;
import java.util.Map;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.ShellAction;

/**
 * The actions of the main window (see DefaultShellActions), kept by id, with the menu bar and key bindings that run
 * them.
 */
public class ShellActions
{
	private final Map<String, ShellAction> actions = new HashMap<>();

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
		actions.clear();
		final DefaultShellActions defaults = new DefaultShellActions(ExtensionFramework.getStore(), shell, binder,
				shell.getShellFrame());
		for (final ShellAction action : defaults.createDefaultActions())
		{
			actions.put(action.getID(), action);
		}
		throw new UnsupportedOperationException("issue 7: menu bar and key bindings of the shell actions");
	}

	/**
	 * Returns the action with the id, or null before init.
	 */
	public ShellAction getAction(final DefaultShellActions.ActionID id)
	{
		return actions.get(id.name());
	}
}
