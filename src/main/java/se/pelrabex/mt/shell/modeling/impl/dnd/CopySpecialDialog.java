package se.pelrabex.mt.shell.modeling.impl.dnd;

import galvovan.language.Babel;

import java.awt.KeyboardFocusManager;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Asks in which picture format the selection is copied.
 */
public class CopySpecialDialog
{
	/**
	 * Only the static dialog is used, so there are no instances.
	 */
	private CopySpecialDialog()
	{
	}

	/** The chosen format, or null when the user cancels. */
	public static ClipboardImageFormat showDialog()
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		// Parented to the active window with BITMAP preselected. The cast holds because the only
		// choices are the enum values.
		return (ClipboardImageFormat) JOptionPane.showInputDialog(
				KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				bundle.getString("CopySpecialDialog.message"), bundle.getString("CopySpecialDialog.title"),
				JOptionPane.QUESTION_MESSAGE, null, ClipboardImageFormat.values(), ClipboardImageFormat.BITMAP);
	}
}
