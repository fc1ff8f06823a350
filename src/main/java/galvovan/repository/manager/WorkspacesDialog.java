/*
 * Shows a modal list of one repository's workspaces, with buttons that create, rename and remove
 * them in the store and then reload the list. Opening does not happen here: the Open button
 * records the selected workspace and disposes the dialog, and the caller reads it back with
 * getChosen after setVisible returns. Store errors are shown and the list is reloaded anyway, so
 * it reflects what the store then holds.
 */
package galvovan.repository.manager;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.mt.ui.dialog.RemoveDialog;

/**
 * Lists the workspaces of a repository and creates, renames and removes them through the store.
 */
class WorkspacesDialog extends JDialog
{
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final MTStore store;
	private final MTRepositoryHeader repository;
	private final DefaultListModel<MTWorkspaceHeader> listModel = new DefaultListModel<>();
	private final JList<MTWorkspaceHeader> list = new JList<>(listModel);
	private final JButton btnRename;
	private final JButton btnRemove;
	private final JButton btnOpen;
	/**
	 * Set only by the Open button; closing the dialog any other way leaves it null.
	 */
	private MTWorkspaceHeader chosen;

	WorkspacesDialog(Frame owner, MTStore store, MTRepositoryHeader repository)
	{
		// Modal, so the caller's setVisible blocks until the dialog is disposed.
		super(owner, true);
		this.store = store;
		this.repository = repository;
		setTitle(String.format(langBundle.getString("WorkspacesDialog.title"), repository.getName()));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JButton btnNew = new JButton(langBundle.getString("WorkspacesDialog.new"));
		btnNew.addActionListener(e -> createWorkspace());
		btnRename = new JButton(langBundle.getString("WorkspacesDialog.rename"));
		btnRename.addActionListener(e -> renameWorkspace());
		btnRemove = new JButton(langBundle.getString("WorkspacesDialog.remove"));
		btnRemove.addActionListener(e -> removeWorkspace());
		btnOpen = new JButton(langBundle.getString("WorkspacesDialog.open"));
		btnOpen.addActionListener(e ->
		{
			// Open is enabled only while a workspace is selected, so this is not null when the
			// button is used.
			chosen = list.getSelectedValue();
			dispose();
		});
		JButton btnClose = new JButton(langBundle.getString("Close"));
		btnClose.addActionListener(e -> dispose());
		list.addListSelectionListener(e -> updateButtons());

		JPanel buttons = new JPanel(new MigLayout("insets 0, wrap 1", "[fill]", ""));
		buttons.add(btnNew);
		buttons.add(btnRename);
		buttons.add(btnRemove);
		buttons.add(btnOpen, "gaptop 12");
		buttons.add(btnClose, "gaptop push");

		JPanel panel = new JPanel(new BorderLayout(8, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.EAST);
		setContentPane(panel);
		// Enter presses Close.
		getRootPane().setDefaultButton(btnClose);

		// Must come after the buttons are assigned, because reload calls updateButtons.
		reload(null);
		setSize(420, 300);
	}

	/**
	 * Returns the workspace the user chose to open, or null.
	 */
	MTWorkspaceHeader getChosen()
	{
		return chosen;
	}

	private void reload(String selectName)
	{
		listModel.clear();
		try
		{
			for (MTWorkspaceHeader workspace : store.getWorkspaces(repository))
			{
				listModel.addElement(workspace);
				// Selects the workspace whose name matches. With duplicate names the last match in
				// the list ends up selected.
				if (workspace.getName().equals(selectName))
				{
					list.setSelectedValue(workspace, true);
				}
			}
		}
		catch (MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
		updateButtons();
	}

	private void updateButtons()
	{
		boolean selected = list.getSelectedValue() != null;
		btnRename.setEnabled(selected);
		btnOpen.setEnabled(selected);
		// Remove is off while only one workspace is listed, so this dialog does not remove the
		// last one.
		btnRemove.setEnabled(selected && listModel.size() > 1);
	}

	private void createWorkspace()
	{
		String name = RepositoryActions.askName(this, getTitle(), langBundle.getString("WorkspacesDialog.name"), "");
		if (name != null)
		{
			try
			{
				store.createWorkspace(repository, name);
			}
			catch (MTAccessException ex)
			{
				ExceptionHandler.show(ex);
			}
			// Runs even after a failed create; it then selects any existing workspace with that
			// name.
			reload(name);
		}
	}

	private void renameWorkspace()
	{
		MTWorkspaceHeader workspace = list.getSelectedValue();
		// The button is enabled only with a selection, so the workspace is not null here.
		String name = RepositoryActions.askName(this, getTitle(), langBundle.getString("WorkspacesDialog.name"), workspace.getName());
		if (name != null)
		{
			try
			{
				store.renameWorkspace(repository, workspace, name);
			}
			catch (MTAccessException ex)
			{
				ExceptionHandler.show(ex);
			}
			reload(name);
		}
	}

	private void removeWorkspace()
	{
		MTWorkspaceHeader workspace = list.getSelectedValue();
		if (RemoveDialog.showDialog(this, langBundle.getString("WorkspacesDialog.remove"),
			String.format(langBundle.getString("WorkspacesDialog.removeMessage"), workspace.getName()), false) == 1)
		{
			try
			{
				store.removeWorkspace(repository, workspace);
			}
			catch (MTAccessException ex)
			{
				ExceptionHandler.show(ex);
			}
			// Reloading with no name clears the selection, which disables Rename, Remove and Open.
			reload(null);
		}
	}
}
