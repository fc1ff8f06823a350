package se.pelrabex.mt.settings;

import galvovan.language.Babel;

import javax.swing.Action;

/**
 * The settings page of the network proxy (read at start by ProxySetup).
 */
public class ProxySettings extends SettingsPanel
{
	public ProxySettings(final ApplicationSettingsDialog dialog)
	{
		super(dialog);
	}

	@Override
	public void initButtonAction(final Action action)
	{
		final String title = Babel.getInstance().getLanguageBundle().getString("ProxySettings.title");
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);
		action.putValue("iconName", "earth_network.png");
	}

	@Override
	public void load()
	{
		throw new UnsupportedOperationException("issue 6: proxy settings");
	}
}
