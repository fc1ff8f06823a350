/*
 * Progress dialog that can only be built through createDialog, which also binds it to a
 * DefaultProgressBarMediator. The package-private setters and showDialog are what the mediator
 * calls on the event dispatch thread. OK, Cancel and the window close box only hide the dialog, so
 * it can be shown again; releasing it is left to the mediator's hideDialog(true).
 */
package galvovan.util.progressbar;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A document-modal dialog with a progress text, a progress bar and OK/Cancel buttons that close it; driven by a
 * {@link DefaultProgressBarMediator}.
 */
public class ProgressBarDialog extends JDialog
{
	private final JLabel lblText = new JLabel(" ");
	private final JProgressBar progressBar = new JProgressBar();
	private final JButton btnOk;
	private final JButton btnCancel;

	private ProgressBarDialog(Window parent)
	{
		// Document-modal: it blocks input to the windows under the same top-level owner while it
		// is visible.
		super(parent, ModalityType.DOCUMENT_MODAL);
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		// Closing hides rather than disposes, the same as the two buttons.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		btnOk = new JButton(bundle.getString("Ok"));
		btnOk.addActionListener(e -> setVisible(false));
		btnCancel = new JButton(bundle.getString("Cancel"));
		btnCancel.addActionListener(e -> setVisible(false));

		JPanel center = new JPanel(new BorderLayout(0, 8));
		center.setBorder(BorderFactory.createEmptyBorder(12, 12, 4, 12));
		center.add(lblText, BorderLayout.NORTH);
		center.add(progressBar, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Creates the dialog over the parent window and binds it to the mediator.
	 */
	public static ProgressBarDialog createDialog(DefaultProgressBarMediator mediator, Window parent)
	{
		ProgressBarDialog dialog = new ProgressBarDialog(parent);
		mediator.setDialog(dialog);
		return dialog;
	}

	void setCancelButtonVisible(boolean visible)
	{
		btnCancel.setVisible(visible);
	}

	void setOkButtonVisible(boolean visible)
	{
		btnOk.setVisible(visible);
	}

	void setProgressText(String text)
	{
		lblText.setText(text);
	}

	void setIndeterminate(boolean indeterminate)
	{
		progressBar.setIndeterminate(indeterminate);
	}

	void showDialog()
	{
		pack();
		// Keeps the width at 360 px or more. A packed width of 220 becomes 360, while 400 stays
		// 400.
		setSize(Math.max(getWidth(), 360), getHeight());
		setLocationRelativeTo(getOwner());
		// Because the dialog is modal, this call returns only after the dialog is hidden again.
		setVisible(true);
	}
}
