/*
 * Gives the program's dialogs one Escape binding on the root pane that goes through the same
 * closing path as the window's close button.
 */
package se.pelrabex.mt.ui.dialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * The base of the program's dialogs: Escape closes the dialog as its close button does.
 */
public class UIDialog extends JDialog
{
	public UIDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog has the focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"UIDialog.close");
		getRootPane().getActionMap().put("UIDialog.close", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// A WINDOW_CLOSING event runs the default close operation and any window
				// listeners, as the close button does, rather than just disposing.
				dispatchEvent(new WindowEvent(UIDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}
