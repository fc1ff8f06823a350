/*
 * Reports an error by always logging it at SEVERE and, unless the environment is headless, showing
 * its message in an error dialog. ExecutionException and CompletionException wrappers are peeled
 * off first, so the dialog shows the message of the underlying cause.
 */
package galvovan.util;

import galvovan.language.Babel;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.ResourceBundle;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reports an unexpected error: logs it and shows it to the user in an error dialog.
 */
public final class ExceptionHandler
{
	private ExceptionHandler()
	{
	}

	public static void show(Throwable ex)
	{
		Logger.getLogger(ExceptionHandler.class.getName()).log(Level.SEVERE, "Unexpected error", ex);
		if (GraphicsEnvironment.isHeadless())
		{
			return;
		}
		Throwable cause = ex;
		// Stops at a wrapper that has no cause, so the loop never ends on null.
		while ((cause instanceof ExecutionException || cause instanceof CompletionException) && cause.getCause() != null)
		{
			cause = cause.getCause();
		}
		// When the message is null, the class name of the exception is shown instead.
		String text = cause.getMessage() == null ? cause.getClass().getName() : cause.getMessage();
		Runnable dialog = () ->
		{
			ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
			JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				String.format(bundle.getString("ExceptionHandler.message"), text),
				bundle.getString("ExceptionHandler.title"), JOptionPane.ERROR_MESSAGE);
		};
		// On the event dispatch thread the dialog runs directly and blocks the caller until
		// dismissed; from other threads it is queued and show returns at once.
		if (SwingUtilities.isEventDispatchThread())
		{
			dialog.run();
		}
		else
		{
			SwingUtilities.invokeLater(dialog);
		}
	}
}
