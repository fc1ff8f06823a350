/*
 * Fills a read-only list with one entry per ModelExtension service found through
 * ExtensionFramework, giving its model type names in bold and then its symbol and edge type names.
 * The list model starts empty and is filled only by load, which then marks the page as loaded in
 * the base class.
 */
package se.pelrabex.mt.settings;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.Type;

/**
 * The settings page that lists the installed modelling modules with their model, symbol and relation types.
 */
public class ExtensionSettingsPanel extends SettingsPanel
{
	/**
	 * Backing model of the JList built in the constructor, so entries added here appear in the
	 * list at once.
	 */
	private final DefaultListModel<String> modules = new DefaultListModel<>();

	public ExtensionSettingsPanel(final ApplicationSettingsDialog dialog)
	{
		super(dialog);
		setLayout(new BorderLayout());
		add(new JScrollPane(new JList<>(modules)));
	}

	@Override
	public void initButtonAction(final Action action)
	{
		initButtonAction(action, "ExtensionSettingsPanel.title", "plug.png");
	}

	@Override
	public void load()
	{
		final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		for (final ModelExtension ext : ExtensionFramework.getServices(ModelExtension.class))
		{
			// HTML lets one list cell span three lines; each type list is joined with ", ", so an
			// extension with no edge types shows the edge label followed by nothing.
			modules.addElement("<html><b>" + ext.getModelTypes().stream().map(ModelType::getName).collect(Collectors.joining(", "))
				+ "</b><br>" + bundle.getString("ExtensionSettingsPanel.symbolTypes") + " "
				+ ext.getSymbolTypes().stream().map(SymbolType::getName).collect(Collectors.joining(", ")) + "<br>"
				+ bundle.getString("ExtensionSettingsPanel.edgeTypes") + " "
				+ ext.getEdgeTypes().stream().map(Type::getName).collect(Collectors.joining(", ")) + "</html>");
		}
		// When no extension service was found, one localized message takes the place of the
		// entries.
		if (modules.isEmpty())
		{
			modules.addElement(bundle.getString("You_have_no_installed_modeling_module."));
		}
		// Called last, so the page counts as loaded only after the list is filled.
		super.load();
	}
}
