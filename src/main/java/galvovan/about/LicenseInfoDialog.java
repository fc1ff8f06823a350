/*
 * Shows the licence state and lets the user enter a key. The Activation service is taken from the
 * extension framework, with a DemoActivation when none is registered. updateInfo fills the two
 * labels from that activation, once in the constructor and again after each accepted key; a blank
 * or rejected key shows an error message and leaves the labels as they were.
 */
package galvovan.about;

import galvovan.language.Babel;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.activation.DemoActivation;

/**
 * Shows the licence of the program and its limits, and takes a licence key to check.
 */
public class LicenseInfoDialog extends JDialog
{
	private final Activation activation;
	private final JLabel lblLicense = new JLabel();
	private final JLabel lblLimits = new JLabel();
	private final JTextField txtKey = new JTextField(30);

	public LicenseInfoDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		Activation service = ExtensionFramework.getService(Activation.class);
		// Without a registered service the dialog works against a DemoActivation.
		activation = service != null ? service : new DemoActivation();
		setTitle(bundle.getString("LicenseInfoDialog.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JButton activate = new JButton(bundle.getString("LicenseInfoDialog.activate"));
		activate.addActionListener(e -> activate());
		JButton close = new JButton(bundle.getString("Close"));
		close.addActionListener(e -> dispose());

		// Three columns: caption, key field that grows and fills, Activate button; the two labels
		// and Close span all three.
		JPanel panel = new JPanel(new MigLayout("insets dialog, gapy 6", "[][grow,fill][]", ""));
		panel.add(lblLicense, "span 3, wrap");
		panel.add(lblLimits, "span 3, wrap");
		panel.add(new JLabel(bundle.getString("LicenseInfoDialog.key")), "gaptop 12");
		panel.add(txtKey, "gaptop 12");
		panel.add(activate, "gaptop 12, wrap");
		panel.add(close, "span 3, right, gaptop 12");
		// Enter presses Close, not Activate.
		getRootPane().setDefaultButton(close);

		setContentPane(panel);
		updateInfo();
		pack();
		setResizable(false);
	}

	private void updateInfo()
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		if (activation.isDemoLicense())
		{
			lblLicense.setText(bundle.getString("LicenseInfoDialog.demo"));
			// The bundle pattern gets the symbol limit as first argument and the model limit as
			// second.
			lblLimits.setText(String.format(bundle.getString("LicenseInfoDialog.limits"),
				activation.getSymbolLimits(), activation.getModelLimits()));
		}
		else
		{
			lblLicense.setText(bundle.getString("LicenseInfoDialog.licensed"));
			// A single space keeps a line of text in the label.
			lblLimits.setText(" ");
		}
	}

	private void activate()
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		String key = txtKey.getText().trim();
		// Short-circuits, so an empty key is never passed to the activation.
		if (key.isEmpty() || !activation.activate(key))
		{
			JOptionPane.showMessageDialog(this, bundle.getString("LicenseInfoDialog.invalidKey"),
				bundle.getString("LicenseInfoDialog.title"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		updateInfo();
	}
}
