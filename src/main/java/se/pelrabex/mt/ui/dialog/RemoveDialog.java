package se.pelrabex.mt.ui.dialog;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import galvovan.language.Babel;

/**
 * Asks the user to confirm a removal.
 */
public final class RemoveDialog
{
	/**
	 * Shows the question with the buttons Cancel (0) and Remove (1) and returns the chosen one
	 * (-1 when the dialog was closed); removeIsDefault makes Remove the default button instead of Cancel.
	 */
	public static int showDialog(Component parent, String title, String message, boolean removeIsDefault)
	{
		final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		final Object[] options = { bundle.getString("Cancel"), bundle.getString("Remove") };
		// The result is the index into options, so changing their order changes what callers get
		// back.
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[removeIsDefault ? 1 : 0]);
	}
}
