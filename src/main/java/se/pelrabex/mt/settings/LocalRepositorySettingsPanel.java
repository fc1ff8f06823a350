package se.pelrabex.mt.settings;

import galvovan.language.Babel;

import javax.swing.Action;

/**
 * The settings page of the local repositories.
 */
public class LocalRepositorySettingsPanel extends SettingsPanel
{
	public LocalRepositorySettingsPanel(final ApplicationSettingsDialog dialog)
	{
		super(dialog);
	}

	@Override
	public void initButtonAction(final Action action)
	{
		final String title = Babel.getInstance().getLanguageBundle().getString("LocalRepositorySettingsPanel.title");
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);
		action.putValue("iconName", "data.png");
	}

	@Override
	public void load()
	{
		throw new UnsupportedOperationException("issue 6: local repository settings");
	}
}
