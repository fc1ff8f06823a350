/*
 * Builds one Swing action per ActionID. When fired, each action fetches the store from
 * ExtensionFramework and runs a job against it, and ExceptionHandler shows any exception. Jobs
 * read the current selection back from the RepositoryManager and ask the user through option
 * panes, file choosers or RemoveDialog. They then change the store and call refresh and a select
 * method on the manager so the tree shows the result. updateEnabled has to run after every
 * selection change, because it is the only place that switches actions on and off by selection.
 */
package galvovan.repository.manager;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.dialog.RemoveDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * The actions of the repository manager on the local repositories, their folders and workspaces, done through the store.
 */
public class RepositoryActions
{
	/** The actions the repository manager offers. */
	public enum ActionID
	{
		OPEN_REPOSITORY,
		NEW_REPOSITORY,
		NEW_FOLDER,
		RENAME_REPOSITORY,
		REMOVE_REPOSITORIES,
		RENAME_FOLDER,
		REMOVE_FOLDER,
		WORKSPACES,
		BACKUP_REPOSITORIES,
		RESTORE_REPOSITORIES,
		RESTORE_DEMO_REPOSITORY
	}

	/**
	 * Used for the chooser filter, for suggested backup file names and for the suffix added to a
	 * chosen file that lacks it.
	 */
	private static final String BACKUP_EXTENSION = "sql";

	private final RepositoryManager manager;
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	/**
	 * Filled in the constructor with one action for each of the eleven IDs, so getAction finds an
	 * entry for every ID.
	 */
	private final Map<ActionID, Action> actions = new EnumMap<>(ActionID.class);

	public RepositoryActions(RepositoryManager manager)
	{
		this.manager = manager;
		// Each key is read as "RepositoryActions." + key for the label and with ".tooltip" added
		// for the tooltip; a missing bundle entry makes construction fail.
		add(ActionID.OPEN_REPOSITORY, "open", "folder_open.png", this::openRepository);
		add(ActionID.NEW_REPOSITORY, "newRepository", "database_add.png", this::newRepository);
		add(ActionID.NEW_FOLDER, "newFolder", "folder_add.png", this::newFolder);
		add(ActionID.RENAME_REPOSITORY, "renameRepository", "pencil.png", this::renameRepository);
		add(ActionID.REMOVE_REPOSITORIES, "removeRepositories", "delete.png", this::removeRepositories);
		add(ActionID.RENAME_FOLDER, "renameFolder", "folder_edit.png", this::renameFolder);
		add(ActionID.REMOVE_FOLDER, "removeFolder", "folder_delete.png", this::removeFolder);
		add(ActionID.WORKSPACES, "workspaces", "environment.png", this::workspaces);
		add(ActionID.BACKUP_REPOSITORIES, "backup", "disk_blue.png", this::backupRepositories);
		add(ActionID.RESTORE_REPOSITORIES, "restore", "disk_blue_ok.png", this::restoreRepository);
		add(ActionID.RESTORE_DEMO_REPOSITORY, "restoreDemo", "package.png", this::restoreDemoRepository);
	}

	/**
	 * Returns the same Action instance on each call, so enabling it here changes every menu item
	 * or button built from it.
	 */
	public Action getAction(ActionID id)
	{
		return actions.get(id);
	}

	/**
	 * Enables the actions that the selection of the manager allows.
	 */
	void updateEnabled()
	{
		// Counts only repository nodes; folders selected at the same time add nothing.
		int repositories = manager.getSelectedRepositories().size();
		boolean folder = manager.isFolderSelected();
		// Opening, renaming and workspaces need exactly one repository: with two selected these
		// three are disabled while remove and backup stay enabled.
		actions.get(ActionID.OPEN_REPOSITORY).setEnabled(repositories == 1);
		actions.get(ActionID.RENAME_REPOSITORY).setEnabled(repositories == 1);
		actions.get(ActionID.WORKSPACES).setEnabled(repositories == 1);
		actions.get(ActionID.REMOVE_REPOSITORIES).setEnabled(repositories > 0);
		actions.get(ActionID.BACKUP_REPOSITORIES).setEnabled(repositories > 0);
		// isFolderSelected looks only at the first selected path. New repository, new folder and
		// both restores are never disabled here.
		actions.get(ActionID.RENAME_FOLDER).setEnabled(folder);
		actions.get(ActionID.REMOVE_FOLDER).setEnabled(folder);
	}

	/** The job of an action; its errors are shown to the user. */
	private interface Job
	{
		void run(MTStore store) throws Exception;
	}

	private void add(ActionID id, String key, String iconName, Job job)
	{
		Action action = new AbstractAction(langBundle.getString("RepositoryActions." + key))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The store is fetched anew each time the action fires rather than kept in a
					// field.
					job.run(ExtensionFramework.getStore());
				}
				catch (Exception ex)
				{
					// A job that fails partway skips its own refresh call, so the tree can lag
					// behind the store until the next refresh.
					ExceptionHandler.show(ex);
				}
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("RepositoryActions." + key + ".tooltip"));
		action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/" + iconName)));
		actions.put(id, action);
	}

	private MTRepositoryHeader selectedRepository()
	{
		List<MTRepositoryHeader> selected = manager.getSelectedRepositories();
		// Yields null unless exactly one repository is selected; the callers then return without
		// doing anything.
		return selected.size() == 1 ? selected.get(0) : null;
	}

	private void openRepository(MTStore store) throws Exception
	{
		MTRepositoryHeader repository = selectedRepository();
		if (repository == null)
		{
			return;
		}
		List<MTWorkspaceHeader> workspaces = store.getWorkspaces(repository);
		MTWorkspaceHeader workspace;
		// No workspace: tell the user and stop. One: open it directly. Several: let the user pick.
		if (workspaces.isEmpty())
		{
			message(String.format(langBundle.getString("RepositoryActions.noWorkspace"), repository.getName()));
			return;
		}
		else if (workspaces.size() == 1)
		{
			workspace = workspaces.get(0);
		}
		else
		{
			// Passing the list as selection values gives a combo box of the workspaces,
			// preselecting the first; cancel returns null.
			workspace = (MTWorkspaceHeader) JOptionPane.showInputDialog(manager,
				langBundle.getString("RepositoryActions.chooseWorkspace"), langBundle.getString("RepositoryActions.open"),
				JOptionPane.QUESTION_MESSAGE, null, workspaces.toArray(), workspaces.get(0));
			if (workspace == null)
			{
				return;
			}
		}
		open(store, repository, workspace);
	}

	private void open(MTStore store, MTRepositoryHeader repository, MTWorkspaceHeader workspace) throws Exception
	{
		// The store is opened first; if building the main frame throws a runtime exception, the
		// repository is closed again and the exception goes on to the action's handler.
		store.openRepository(repository, workspace);
		try
		{
			Application.openMainFrame(repository, workspace);
		}
		catch (RuntimeException ex)
		{
			store.closeRepository();
			throw ex;
		}
	}

	private void newRepository(MTStore store) throws Exception
	{
		String name = askName("RepositoryActions.newRepository", "RepositoryActions.repositoryName", "");
		if (name == null)
		{
			return;
		}
		// The repository is created first and then moved. getSelectedFolder also reports the
		// folder of a selected repository, so the new one lands next to it.
		MTRepositoryHeader repository = store.createRepository(name);
		String folder = manager.getSelectedFolder();
		if (folder != null)
		{
			store.moveToFolder(repository, folder);
		}
		// Refresh must come before selecting, because selection searches the rebuilt tree for the
		// new ID.
		manager.refresh();
		manager.selectRepository(repository.getID());
	}

	private void newFolder(MTStore store) throws Exception
	{
		String name = askName("RepositoryActions.newFolder", "RepositoryActions.folderName", "");
		if (name == null)
		{
			return;
		}
		store.createFolder(name);
		manager.refresh();
		// When the folder view is off, no folder nodes exist and this selects nothing.
		manager.selectFolder(name);
	}

	private void renameRepository(MTStore store) throws Exception
	{
		MTRepositoryHeader repository = selectedRepository();
		if (repository == null)
		{
			return;
		}
		String name = askName("RepositoryActions.renameRepository", "RepositoryActions.repositoryName", repository.getName());
		if (name == null)
		{
			return;
		}
		store.renameRepository(repository, name);
		manager.refresh();
	}

	private void removeRepositories(MTStore store) throws Exception
	{
		List<MTRepositoryHeader> repositories = manager.getSelectedRepositories();
		if (repositories.isEmpty())
		{
			return;
		}
		// For example, repositories A and B give "A, B" in the confirmation text.
		String names = repositories.stream().map(MTRepositoryHeader::getName).collect(Collectors.joining(", "));
		// Only a dialog result of 1 goes on to remove; any other result cancels.
		if (RemoveDialog.showDialog(manager, langBundle.getString("RepositoryActions.removeRepositories"),
			String.format(langBundle.getString("RepositoryActions.removeRepositoriesMessage"), names), false) != 1)
		{
			return;
		}
		// Removed one at a time; if one removal throws, the earlier ones stay removed.
		for (MTRepositoryHeader repository : repositories)
		{
			store.removeRepository(repository);
		}
		manager.refresh();
	}

	private void renameFolder(MTStore store) throws Exception
	{
		// isFolderSelected is checked first because getSelectedFolder would also return the folder
		// of a selected repository.
		String folder = manager.isFolderSelected() ? manager.getSelectedFolder() : null;
		if (folder == null)
		{
			return;
		}
		String name = askName("RepositoryActions.renameFolder", "RepositoryActions.folderName", folder);
		if (name == null)
		{
			return;
		}
		store.renameFolder(folder, name);
		manager.refresh();
		manager.selectFolder(name);
	}

	private void removeFolder(MTStore store) throws Exception
	{
		String folder = manager.isFolderSelected() ? manager.getSelectedFolder() : null;
		if (folder == null)
		{
			return;
		}
		if (RemoveDialog.showDialog(manager, langBundle.getString("RepositoryActions.removeFolder"),
			String.format(langBundle.getString("RepositoryActions.removeFolderMessage"), folder), false) != 1)
		{
			return;
		}
		store.removeFolder(folder);
		manager.refresh();
	}

	private void workspaces(MTStore store) throws Exception
	{
		MTRepositoryHeader repository = selectedRepository();
		if (repository == null)
		{
			return;
		}
		// The dialog is modal, so setVisible blocks until it closes and getChosen is read
		// afterwards.
		WorkspacesDialog dialog = new WorkspacesDialog(manager, store, repository);
		dialog.setLocationRelativeTo(manager);
		dialog.setVisible(true);
		if (dialog.getChosen() != null)
		{
			open(store, repository, dialog.getChosen());
		}
	}

	private void backupRepositories(MTStore store) throws Exception
	{
		List<MTRepositoryHeader> repositories = manager.getSelectedRepositories();
		if (repositories.isEmpty())
		{
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(langBundle.getString("RepositoryActions.backup"));
		// One repository: save to a file, with a filter and a suggested name. Several: pick a
		// directory, and each repository gets its own file there.
		if (repositories.size() == 1)
		{
			chooser.setFileFilter(new FileNameExtensionFilter(langBundle.getString("RepositoryActions.backupFilter"), BACKUP_EXTENSION));
			chooser.setSelectedFile(new File(fileName(repositories.get(0))));
		}
		else
		{
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		if (chooser.showSaveDialog(manager) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File target = chooser.getSelectedFile();
		if (repositories.size() == 1)
		{
			// Case-insensitive check: "Backup" becomes "Backup.sql", while "x.SQL" is kept as it
			// is.
			if (!target.getName().toLowerCase(Locale.ROOT).endsWith("." + BACKUP_EXTENSION))
			{
				target = new File(target.getParentFile(), target.getName() + "." + BACKUP_EXTENSION);
			}
			// The overwrite check runs after the suffix is added, so it asks about the file that
			// will really be written.
			if (!overwriteConfirmed(target))
			{
				return;
			}
			store.backupRepository(repositories.get(0), target);
		}
		else
		{
			for (MTRepositoryHeader repository : repositories)
			{
				File file = new File(target, fileName(repository));
				// A declined file is skipped and the remaining repositories are still backed up.
				if (!overwriteConfirmed(file))
				{
					continue;
				}
				store.backupRepository(repository, file);
			}
		}
		// Shows the file for one repository or the directory for several, even when every file was
		// declined.
		message(String.format(langBundle.getString("RepositoryActions.backupDone"), target.getAbsolutePath()));
	}

	/** True when the backup file does not exist yet, or the user agrees to replace it. */
	private boolean overwriteConfirmed(File file)
	{
		// Short-circuits, so the question is asked only for a file that already exists.
		return !file.exists() || JOptionPane.showConfirmDialog(manager,
			String.format(langBundle.getString("RepositoryActions.overwrite"), file.getName()),
			langBundle.getString("RepositoryActions.backup"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	private static String fileName(MTRepositoryHeader repository)
	{
		// Replaces the characters \ / : * ? " < > | with underscores, e.g. "a/b:c" gives
		// "a_b_c.sql". Two names that map to the same file make the second one ask to overwrite.
		return repository.getName().replaceAll("[\\\\/:*?\"<>|]", "_") + "." + BACKUP_EXTENSION;
	}

	private void restoreRepository(MTStore store) throws Exception
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(langBundle.getString("RepositoryActions.restore"));
		chooser.setFileFilter(new FileNameExtensionFilter(langBundle.getString("RepositoryActions.backupFilter"), BACKUP_EXTENSION));
		if (chooser.showOpenDialog(manager) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = chooser.getSelectedFile();
		// Strips the last extension only: "demo.backup.sql" gives "demo.backup", and a name with
		// no dot is unchanged.
		String base = file.getName().replaceFirst("\\.[^.]*$", "");
		String name = askName("RepositoryActions.restore", "RepositoryActions.repositoryName", base);
		if (name == null)
		{
			return;
		}
		// The restored repository's header supplies the ID that is selected after the refresh.
		MTRepositoryHeader repository = store.restoreRepository(file, name);
		manager.refresh();
		manager.selectRepository(repository.getID());
	}

	private void restoreDemoRepository(MTStore store) throws Exception
	{
		// The suggested name comes from the language bundle.
		String name = askName("RepositoryActions.restoreDemo", "RepositoryActions.repositoryName",
			langBundle.getString("RepositoryActions.demoName"));
		if (name == null)
		{
			return;
		}
		MTRepositoryHeader repository = store.restoreDemoRepository(name);
		manager.refresh();
		manager.selectRepository(repository.getID());
	}

	/**
	 * Asks for a name until it is not empty; returns null when the user cancels.
	 */
	private String askName(String titleKey, String messageKey, String initial)
	{
		return askName(manager, langBundle.getString(titleKey), langBundle.getString(messageKey), initial);
	}

	/**
	 * Static so WorkspacesDialog can reuse it with its own parent. The answer is trimmed, e.g. "
	 * Foo " gives "Foo". A blank answer shows a warning and asks again with the empty value.
	 */
	static String askName(Component parent, String title, String message, String initial)
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		String value = initial;
		while (true)
		{
			// With no selection values the dialog shows a text field; closing or cancelling
			// returns null.
			Object answer = JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, value);
			if (answer == null)
			{
				return null;
			}
			value = answer.toString().trim();
			if (!value.isEmpty())
			{
				return value;
			}
			JOptionPane.showMessageDialog(parent, bundle.getString("RepositoryActions.emptyName"), title, JOptionPane.WARNING_MESSAGE);
		}
	}

	private void message(String text)
	{
		// Uses the manager window's title as the dialog title.
		JOptionPane.showMessageDialog(manager, text, manager.getTitle(), JOptionPane.INFORMATION_MESSAGE);
	}
}
