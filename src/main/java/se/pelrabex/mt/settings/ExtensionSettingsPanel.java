package se.pelrabex.mt.settings;

import galvovan.language.Babel;

import javax.swing.Action;

/**
 * The settings page that lists the installed modules.
 */
public class ExtensionSettingsPanel extends SettingsPanel
{
	public ExtensionSettingsPanel(final ApplicationSettingsDialog dialog)
	{
		super(dialog);
	}

	@Override
	public void initButtonAction(final Action action)
	{
		final String title = Babel.getInstance().getLanguageBundle().getString("ExtensionSettingsPanel.title");
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);
		action.putValue("iconName", "plug.png");
	}

	@Override
	public void load()
	{
		throw new UnsupportedOperationException("issue 6: extension settings");
	}
}
