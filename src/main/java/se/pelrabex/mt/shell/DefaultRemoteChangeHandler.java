package se.pelrabex.mt.shell;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import se.pelrabex.extensions.store.MTRemoteChangeHandler;

/**
 * Shows the errors of background saves in an error dialog on the event dispatch thread.
 */
public class DefaultRemoteChangeHandler implements MTRemoteChangeHandler
{
	@Override
	public void showError(final String title, final String message)
	{
		// invokeLater lets callers on any thread report errors; with a null parent, the dialog is
		// not tied to any window.
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE));
	}
}
