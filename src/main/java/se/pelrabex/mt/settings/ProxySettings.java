/*
 * Edits the proxy.enabled, proxy.host and proxy.port application properties through a check box, a
 * text field and a spinner. load copies the stored values in and records a text snapshot of the
 * fields; isRestartRequired compares the current fields with that snapshot, and save writes all
 * three properties back.
 */
package se.pelrabex.mt.settings;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The settings page of the network proxy (read at start by ProxySetup).
 */
public class ProxySettings extends SettingsPanel
{
	private final JCheckBox enabled;

	private final JTextField host = new JTextField(30);

	/**
	 * Port range 1 to 65535, showing 8080 until load finds a valid stored port.
	 */
	private final JSpinner port = new JSpinner(new SpinnerNumberModel(8080, 1, 65535, 1));

	private String loaded;

	public ProxySettings(final ApplicationSettingsDialog dialog)
	{
		super(dialog);
		final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		setLayout(new MigLayout("wrap 2"));
		add(enabled = new JCheckBox(bundle.getString("ProxySettings.enabled")), "span 2");
		add(new JLabel(bundle.getString("ProxySettings.host")));
		add(host);
		add(new JLabel(bundle.getString("ProxySettings.port")));
		add(port);
		// The "#" pattern shows the port without grouping, e.g. 8080 rather than 8,080.
		port.setEditor(new JSpinner.NumberEditor(port, "#"));
		// Host and port are enabled only while the check box is selected.
		enabled.addItemListener(e -> updateFields());
	}

	private void updateFields()
	{
		host.setEnabled(enabled.isSelected());
		port.setEnabled(enabled.isSelected());
	}

	/**
	 * Snapshot text such as "true proxy:3128"; any change of the flag, the trimmed host or the
	 * port gives a different string.
	 */
	private String current()
	{
		return enabled.isSelected() + " " + host.getText().trim() + ":" + port.getValue();
	}

	@Override
	public void initButtonAction(final Action action)
	{
		initButtonAction(action, "ProxySettings.title", "earth_network.png");
	}

	@Override
	public void load()
	{
		enabled.setSelected(ApplicationProperties.getBoolean("proxy.enabled", false));
		host.setText(ApplicationProperties.getString("proxy.host", ""));
		final String p = ApplicationProperties.getString("proxy.port", "").trim();
		// Only 1 to 5 digits within 1..65535 are accepted; "99999" passes the pattern but fails
		// the range, and "" or "abc" leave the spinner's current value. The digit limit also keeps
		// parseInt from overflowing.
		if (p.matches("\\d{1,5}") && Integer.parseInt(p) >= 1 && Integer.parseInt(p) <= 65535)
		{
			port.setValue(Integer.valueOf(p));
		}
		// Needed because setSelected fires no item event when the state does not change.
		updateFields();
		// Taken after all fields are set, so a page left untouched reports no restart.
		loaded = current();
		super.load();
	}

	@Override
	public void save()
	{
		ApplicationProperties.setBoolean("proxy.enabled", enabled.isSelected());
		ApplicationProperties.setString("proxy.host", host.getText().trim());
		ApplicationProperties.setString("proxy.port", port.getValue().toString());
	}

	/**
	 * The proxy is set up at start (ProxySetup), so a changed proxy takes effect after a restart.
	 */
	@Override
	public boolean isRestartRequired()
	{
		return !current().equals(loaded);
	}
}
