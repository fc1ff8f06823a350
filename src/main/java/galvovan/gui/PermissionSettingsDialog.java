/*
 * Builds a modal dialog with one checkbox per RepositoryPrivilege, each ticked if the user already
 * holds it. Every click calls setPrivilege at once; there is no apply or cancel step, and Close
 * only disposes the dialog. If the store refuses a change with MTAccessException, the box is put
 * back and the error is shown. The heading names the repository by name only when it is the
 * current repository and its ID matches; otherwise it shows the raw ID.
 */
package galvovan.gui;

import galvovan.ShortcutsDialog;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;

/**
 * Modal dialog showing the privileges that a user holds in a repository; ticking a privilege grants or withdraws it.
 */
public class PermissionSettingsDialog extends JDialog
{
	public PermissionSettingsDialog(JFrame owner, MTUser user, String repositoryID)
	{
		super(owner, true);
		ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
		MTRepository repository = ExtensionFramework.getStore().getCurrentRepository();
		setTitle(langBundle.getString("PermissionSettingsDialog.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// GridLayout(0, 1) gives a single column that grows one row per component.
		JPanel privileges = new JPanel(new GridLayout(0, 1));
		privileges.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		privileges.add(new JLabel(String.format(langBundle.getString("PermissionSettingsDialog.message"), user.getName(),
				repository != null && repository.getID().equals(repositoryID) ? repository.getName() : repositoryID)));
		for (RepositoryPrivilege p : RepositoryPrivilege.values())
		{
			// The label is derived from the enum constant's name through ShortcutsDialog.toTitle,
			// so renaming a constant changes the text shown.
			JCheckBox box = new JCheckBox(ShortcutsDialog.toTitle(p.name()), user.hasPrivileges(p));
			box.addActionListener(e ->
			{
				try
				{
					user.setPrivilege(p, box.isSelected());
				}
				catch (MTAccessException ex)
				{
					// When the listener runs, isSelected already holds the state after the click,
					// so negating it restores the state before the click.
					box.setSelected(!box.isSelected());
					ExceptionHandler.show(ex);
				}
			});
			privileges.add(box);
		}

		JButton close = new JButton(langBundle.getString("Close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		// As the default button, Close also fires on Enter.
		getRootPane().setDefaultButton(close);

		getContentPane().add(privileges, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}
