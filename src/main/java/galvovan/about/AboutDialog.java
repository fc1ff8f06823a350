/*
 * Shows a fixed-size dialog with the application name, the version from Application, the Java
 * runtime and operating system from system properties and, when AppData exists, the app data
 * folder, as label and value pairs in two columns, closed by a Close button.
 */
package galvovan.about;

import galvovan.AppData;
import galvovan.Application;
import galvovan.language.Babel;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the name and version of the application and the platform it runs on.
 */
public class AboutDialog extends JDialog
{
	public AboutDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		setTitle(bundle.getString("AboutDialog.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Column one holds the captions, column two the values and takes the spare width; "wrap"
		// ends each row.
		JPanel panel = new JPanel(new MigLayout("insets dialog, gapy 6", "[][grow]", ""));
		JLabel name = new JLabel(bundle.getString("AboutDialog.name"));
		// Name drawn at 1.5 times the label's font size, e.g. 12 points become 18.
		name.setFont(name.getFont().deriveFont(name.getFont().getSize2D() * 1.5f));
		panel.add(name, "span 2, wrap");
		panel.add(new JLabel(bundle.getString("AboutDialog.version")));
		panel.add(new JLabel(Application.getVersion()), "wrap");
		panel.add(new JLabel(bundle.getString("AboutDialog.java")));
		panel.add(new JLabel(System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"), "wrap");
		panel.add(new JLabel(bundle.getString("AboutDialog.system")));
		panel.add(new JLabel(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")), "wrap");
		// AppData.getInstance() stays null until an AppData is constructed; then the row is left
		// out. getAppDataFolder also creates the folder when missing.
		if (AppData.getInstance() != null)
		{
			panel.add(new JLabel(bundle.getString("AboutDialog.dataFolder")));
			panel.add(new JLabel(AppData.getInstance().getAppDataFolder().getAbsolutePath()), "wrap");
		}
		JButton close = new JButton(bundle.getString("Close"));
		close.addActionListener(e -> dispose());
		panel.add(close, "span 2, right, gaptop 12");
		getRootPane().setDefaultButton(close);

		setContentPane(panel);
		// pack sizes the dialog to its rows before resizing is switched off.
		pack();
		setResizable(false);
	}
}
