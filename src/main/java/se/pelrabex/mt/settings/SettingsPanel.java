package se.pelrabex.mt.settings;

import galvovan.language.Babel;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * A page of the settings dialog. The dialog loads a page when it is first shown, activates and deactivates it as the
 * user moves between pages, and saves every loaded page when it closes unless a page vetoes.
 */
public abstract class SettingsPanel extends JPanel
{
	private final ApplicationSettingsDialog dialog;

	/**
	 * Set by load(); the dialog saves only pages that have been loaded.
	 */
	private boolean loaded;

	protected SettingsPanel(final ApplicationSettingsDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Sets the name (Action.NAME), tool tip (Action.SHORT_DESCRIPTION) and icon file name ("iconName") of the page's
	 * button in the dialog.
	 */
	public abstract void initButtonAction(Action action);

	/**
	 * Sets the button's name and tool tip to the text of the language key, and its icon.
	 */
	protected static void initButtonAction(final Action action, final String titleKey, final String iconName)
	{
		final String title = Babel.getInstance().getLanguageBundle().getString(titleKey);
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);
		// "iconName" is not a standard Action key; it holds the icon file name for the page's
		// button.
		action.putValue("iconName", iconName);
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Reads the settings into the page; subclasses read theirs, then call this.
	 */
	public void load()
	{
		// Subclasses call this last, so isLoaded() turns true only once their fields are filled.
		loaded = true;
	}

	/**
	 * Called when the page is shown; ends the dialog's wait cursor.
	 */
	public void activate()
	{
		dialog.loadCompleted();
	}

	/**
	 * Called when another page is shown or the dialog closes.
	 */
	public void deactivate()
	{
	}

	/**
	 * Tells if the page draws its own left border, so that the dialog hides its separator.
	 */
	public boolean hasOwnLeftBorder()
	{
		return false;
	}

	/**
	 * Returns true to keep the dialog open, for instance because a value is invalid.
	 */
	public boolean vetoSave()
	{
		return false;
	}

	public void save()
	{
	}

	/**
	 * Tells if the saved settings take effect only after a restart.
	 */
	public boolean isRestartRequired()
	{
		return false;
	}
}
