package se.pelrabex.mt.settings;

import galvovan.language.Babel;

import javax.swing.Action;

/**
 * The general settings page of the settings dialog.
 */
public class GeneralSettings extends SettingsPanel
{
	public GeneralSettings(final ApplicationSettingsDialog dialog)
	{
		super(dialog);
	}

	@Override
	public void initButtonAction(final Action action)
	{
		final String title = Babel.getInstance().getLanguageBundle().getString("GeneralSettings.title");
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);
		action.putValue("iconName", "gear.png");
	}

	@Override
	public void load()
	{
		throw new UnsupportedOperationException("issue 6: general settings");
	}
}
