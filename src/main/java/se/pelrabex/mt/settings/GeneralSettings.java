/*
 * Binds three boolean application properties to check boxes. The constructor builds one box per
 * key, load copies each property into its box, and save writes each box back under the same key,
 * with the array index linking a key to its box.
 */
package se.pelrabex.mt.settings;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import javax.swing.Action;
import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

/**
 * The general settings page of the settings dialog.
 */
public class GeneralSettings extends SettingsPanel
{
	/**
	 * Each key is both the property name and, after the "GeneralSettings." prefix, the language
	 * key of its label.
	 */
	private static final String[] KEYS = { "showTree", "modeling.lookForDuplicates", "modeling.lookForOccurrencesInOtherModels" };

	private final JCheckBox[] boxes = new JCheckBox[KEYS.length];

	public GeneralSettings(final ApplicationSettingsDialog dialog)
	{
		super(dialog);
		setLayout(new MigLayout("wrap 1"));
		for (int i = 0; i < KEYS.length; i++)
		{
			add(boxes[i] = new JCheckBox(Babel.getInstance().getLanguageBundle().getString("GeneralSettings." + KEYS[i])));
		}
	}

	@Override
	public void initButtonAction(final Action action)
	{
		initButtonAction(action, "GeneralSettings.title", "gear.png");
	}

	@Override
	public void load()
	{
		for (int i = 0; i < KEYS.length; i++)
		{
			// A property that was never stored reads as true, so each option starts checked.
			boxes[i].setSelected(ApplicationProperties.getBoolean(KEYS[i], true));
		}
		super.load();
	}

	@Override
	public void save()
	{
		for (int i = 0; i < KEYS.length; i++)
		{
			ApplicationProperties.setBoolean(KEYS[i], boxes[i].isSelected());
		}
	}
}
