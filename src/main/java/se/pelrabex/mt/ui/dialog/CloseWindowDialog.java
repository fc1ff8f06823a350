package se.pelrabex.mt.ui.dialog;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import galvovan.language.Babel;

/**
 * Asks whether to save the changes before closing.
 */
public final class CloseWindowDialog
{
	/**
	 * Returns 0 (JOptionPane.YES_OPTION) to save, 1 (NO_OPTION) to close without saving, 2 to cancel (also when the
	 * dialog is closed).
	 */
	public static int showDialog(Window parent)
	{
		final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		final Object[] options = { bundle.getString("Save"), bundle.getString("CloseWindowDialog.dontSave"),
			bundle.getString("Cancel") };
		final int result = JOptionPane.showOptionDialog(parent, bundle.getString("CloseWindowDialog.message"),
				bundle.getString("CloseWindowDialog.title"), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// showOptionDialog returns CLOSED_OPTION (-1) when the dialog is closed; that is mapped to
		// CANCEL_OPTION (2), so callers only ever see 0, 1 or 2.
		return result < 0 ? JOptionPane.CANCEL_OPTION : result;
	}
}
