/*
 * Builds a dialog that lists, one per line in a read-only text area, the application version, the
 * Java version and vendor, the operating system name, version and architecture, and the absolute
 * paths of the app data and log folders. A Copy button puts that same text on the system clipboard
 * and a Close button disposes the dialog.
 */
package se.pelrabex.mt.gui;

import galvovan.AppData;
import galvovan.Application;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The dialog that tells the user how to get support: the version, Java, operating system and the app data and log folders.
 */
public class SupportDialog extends JDialog
{
	public SupportDialog(final Frame owner, final boolean modal, final ResourceBundle langBundle)
	{
		super(owner, modal);
		setTitle(langBundle.getString("SupportDialog.title"));
		// Closing the window frees it, the same as the Close button's dispose().
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// May be null; then the two folder lines keep only their label and a trailing space.
		AppData appData = AppData.getInstance();
		// The lines are joined with "\n", so the text the user sees is exactly what Copy puts on
		// the clipboard.
		JTextArea info = new JTextArea(String.join("\n",
			langBundle.getString("AboutDialog.version") + " " + Application.getVersion(),
			langBundle.getString("AboutDialog.java") + " " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")",
			langBundle.getString("AboutDialog.system") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"),
			langBundle.getString("AboutDialog.dataFolder") + " " + (appData != null ? appData.getAppDataFolder().getAbsolutePath() : ""),
			langBundle.getString("SupportDialog.logFolder") + " " + (appData != null ? appData.getLogFolder().getAbsolutePath() : "")));
		info.setEditable(false);
		info.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JButton copy = new JButton(langBundle.getString("SupportDialog.copy"));
		// Reads the text when clicked; the null owner means nothing is told when another program
		// later replaces the clipboard contents.
		copy.addActionListener(e -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(info.getText()), null));
		JButton close = new JButton(langBundle.getString("Close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(copy);
		buttons.add(close);
		// Pressing Enter in the dialog closes it.
		getRootPane().setDefaultButton(close);
		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}
}
