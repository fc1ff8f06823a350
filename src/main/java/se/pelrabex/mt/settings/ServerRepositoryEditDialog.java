/*
 * Edits a Server profile in a dialog whose fields are copied from the server when it is built. OK
 * checks that name and hostname are not blank, writes the values into the server, marks the edit
 * saved, disposes the dialog and runs the callback. Cancel or closing the window disposes without
 * writing, and the windowClosed listener then calls undoSave. The saved flag is what tells the two
 * endings apart, since both dispose.
 */
package se.pelrabex.mt.settings;

import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;
import se.pelrabex.extensions.store.connection.Server;

/**
 * Edits the fields of a server profile in place; on OK it runs the callback, on cancel it calls undoSave().
 */
public class ServerRepositoryEditDialog extends JDialog
{
	/**
	 * What happens after the edit: run() when the user saved, undoSave() when the user cancelled.
	 */
	public interface CallbackRunnable extends Runnable
	{
		/**
		 * Called once the dialog has closed without a successful OK.
		 */
		void undoSave();
	}

	private final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();

	private final JTextField name = new JTextField(30);

	private final JTextArea description = new JTextArea(3, 30);

	private final JTextField hostname = new JTextField(30);

	private final JSpinner port = new JSpinner(new SpinnerNumberModel(80, 1, 65535, 1));

	private final JTextField username = new JTextField(30);

	/**
	 * Set only by a successful OK, before dispose, so the windowClosed listener skips undoSave.
	 */
	private boolean saved;

	/**
	 * @param isNew
	 *            if the profile was just created
	 */
	public ServerRepositoryEditDialog(final Dialog parent, final boolean modal, final Server server, final boolean isNew,
			final CallbackRunnable callback)
	{
		super(parent, modal);
		// isNew chooses only the title; the fields are filled from the server either way.
		setTitle(bundle.getString(isNew ? "ServerRepositoriesSettingsPanel.createNewServer" : "ServerRepositoriesSettingsPanel.editServer"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		name.setText(server.getName());
		description.setText(server.getDescription());
		hostname.setText(server.getHostname());
		port.setValue(server.getHttpPort());
		port.setEditor(new JSpinner.NumberEditor(port, "#"));
		username.setText(server.getUsername());

		final JButton ok = new JButton(bundle.getString("Ok"));
		final JButton cancel = new JButton(bundle.getString("Cancel"));
		setLayout(new MigLayout("wrap 2", "[][grow,fill]"));
		addRow("name", name);
		addRow("description", new JScrollPane(description));
		addRow("hostname", hostname);
		addRow("port", port);
		addRow("username", username);
		// The MigLayout tags let the layout place OK and Cancel in the platform's usual button
		// order.
		add(ok, "span 2, split 2, right, tag ok");
		add(cancel, "tag cancel");
		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(ok);

		ok.addActionListener(e ->
		{
			// isBlank treats whitespace-only text as blank, so "  " is rejected and the trimmed
			// name and hostname written below are never empty.
			if (name.getText().isBlank() || hostname.getText().isBlank())
			{
				JOptionPane.showMessageDialog(this, bundle.getString("ServerRepositoryEditDialog.required"), getTitle(),
						JOptionPane.WARNING_MESSAGE);
				// The dialog stays open and the server is left unchanged.
				return;
			}
			// Name, hostname and username are trimmed; the description is kept as typed.
			server.setName(name.getText().trim());
			server.setDescription(description.getText());
			server.setHostname(hostname.getText().trim());
			server.setHttpPort((Integer) port.getValue());
			server.setUsername(username.getText().trim());
			saved = true;
			// saved is already true here, so the close this causes does not trigger undoSave.
			dispose();
			callback.run();
		});
		// Cancel writes nothing; the window listener turns this close into undoSave.
		cancel.addActionListener(e -> dispose());
		addWindowListener(new WindowAdapter()
		{
			// Also reached by the title-bar close, since DISPOSE_ON_CLOSE disposes the window.
			@Override
			public void windowClosed(final WindowEvent e)
			{
				if (!saved)
				{
					callback.undoSave();
				}
			}
		});
		pack();
	}

	/**
	 * Adds a two-column row whose label key is "ServerRepositoryEditDialog." plus the row key.
	 */
	private void addRow(final String key, final Component field)
	{
		add(new JLabel(bundle.getString("ServerRepositoryEditDialog." + key)));
		add(field);
	}
}
