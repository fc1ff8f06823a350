/*
 * Shows the folder LocalStore uses for local repositories and lets the user type it or browse for
 * another. load remembers the current path and shows it; save writes the trimmed text under
 * LocalStore.FOLDER_KEY only when isRestartRequired finds it non-blank and different from that
 * path.
 */
package se.pelrabex.mt.settings;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;
import se.pelrabex.extensions.store.local.LocalStore;

/**
 * The settings page of the local repositories.
 */
public class LocalRepositorySettingsPanel extends SettingsPanel
{
	private final JTextField folder = new JTextField(40);

	/**
	 * Path read by load, the base that isRestartRequired compares the field against.
	 */
	private String loaded;

	public LocalRepositorySettingsPanel(final ApplicationSettingsDialog dialog)
	{
		super(dialog);
		final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		setLayout(new MigLayout("wrap 2", "[grow,fill][]"));
		add(new JLabel(bundle.getString("LocalRepositorySettingsPanel.folder")), "span 2");
		add(folder);
		final JButton browse = new JButton(bundle.getString("LocalRepositorySettingsPanel.browse"));
		browse.addActionListener(e ->
		{
			// The chooser opens at the folder currently typed in the field.
			final JFileChooser chooser = new JFileChooser(folder.getText());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				folder.setText(chooser.getSelectedFile().getPath());
			}
		});
		add(browse);
	}

	@Override
	public void initButtonAction(final Action action)
	{
		initButtonAction(action, "LocalRepositorySettingsPanel.title", "data.png");
	}

	@Override
	public void load()
	{
		loaded = LocalStore.getRepositoriesFolder().getPath();
		folder.setText(loaded);
		super.load();
	}

	@Override
	public void save()
	{
		// Blank or unchanged text writes nothing, so clearing the field never clears the stored
		// folder.
		if (isRestartRequired())
		{
			ApplicationProperties.setString(LocalStore.FOLDER_KEY, folder.getText().trim());
		}
	}

	@Override
	public boolean isRestartRequired()
	{
		// Only the field is trimmed before the compare, e.g. loaded "/data" and typed " /data "
		// count as unchanged, while an empty field never needs a restart.
		return !folder.getText().trim().isEmpty() && !folder.getText().trim().equals(loaded);
	}
}
