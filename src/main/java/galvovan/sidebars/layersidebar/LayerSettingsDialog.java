/*
 * Modal dialog that sets the title and symbol types of a layer type; with no layer type given, it
 * creates one for the model's type. showDialog builds the dialog and blocks in setVisible until it
 * closes, then returns result, which only a successful save() sets. The list offers the symbol
 * types of every registered ModelExtension, sorted by name; when editing, those the layer type
 * already holds are preselected. save() creates the layer type in the store's current repository
 * when needed, writes the title and the selected symbol types onto it and saves it.
 */
package galvovan.sidebars.layersidebar;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.shell.modeling.ModelingModel;

/**
 * Modal dialog that creates a layer type of a model's type, or edits one: its name and the symbol types it holds.
 */
public class LayerSettingsDialog extends JDialog
{
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final JTextField nameField = new JTextField(25);
	private final DefaultListModel<SymbolType> symbolTypes = new DefaultListModel<>();
	private final JList<SymbolType> symbolTypeList = new JList<>(symbolTypes);
	private final MTLayerType layerType;
	private final ModelingModel model;
	private final MTStore store;
	/**
	 * Stays null unless save() succeeds, so Cancel or closing the window makes showDialog return
	 * null.
	 */
	private MTLayerType result;

	private LayerSettingsDialog(Frame parent, MTLayerType layerType, ModelingModel model, MTStore store)
	{
		// Modal, so the setVisible call in showDialog waits until dispose() runs.
		super(parent, true);
		this.layerType = layerType;
		this.model = model;
		this.store = store;
		setTitle(langBundle.getString(layerType == null ? "LayerSidebar.new" : "LayerSidebar.edit"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		List<SymbolType> all = new ArrayList<>();
		// Symbol types are gathered from all extensions, not only the one behind the model's type.
		for (ModelExtension ext : ExtensionFramework.getServices(ModelExtension.class))
		{
			all.addAll(ext.getSymbolTypes());
		}
		// Sorting by name gives a stable list order regardless of the order in which the
		// extensions are returned.
		all.sort(Comparator.comparing(SymbolType::getName));
		all.forEach(symbolTypes::addElement);
		symbolTypeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		symbolTypeList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
			{
				// Shows the name rather than the toString of the symbol type.
				return super.getListCellRendererComponent(list, ((SymbolType) value).getName(), index, isSelected,
						cellHasFocus);
			}
		});
		if (layerType != null)
		{
			nameField.setText(layerType.getTitle());
			Collection<SymbolType> selected = layerType.getSymbolTypes();
			// Matches by the contains check of the layer's collection. addSelectionInterval(i, i)
			// adds to the selection without clearing earlier rows, so every held type stays
			// selected.
			for (int i = 0; i < symbolTypes.size(); i++)
			{
				if (selected.contains(symbolTypes.get(i)))
				{
					symbolTypeList.addSelectionInterval(i, i);
				}
			}
		}

		JPanel fields = new JPanel(new BorderLayout(5, 5));
		JPanel name = new JPanel(new GridLayout(0, 1));
		name.add(new JLabel(langBundle.getString("LayerSettingsDialog.name")));
		name.add(nameField);
		fields.add(name, BorderLayout.NORTH);
		JPanel types = new JPanel(new BorderLayout());
		types.add(new JLabel(langBundle.getString("LayerSettingsDialog.symbolTypes")), BorderLayout.NORTH);
		types.add(new JScrollPane(symbolTypeList), BorderLayout.CENTER);
		fields.add(types, BorderLayout.CENTER);
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		JButton ok = new JButton(langBundle.getString("Ok"));
		ok.addActionListener(e -> save());
		JButton cancel = new JButton(langBundle.getString("Cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		// Pressing Enter in the dialog runs save().
		getRootPane().setDefaultButton(ok);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 400);
		setLocationRelativeTo(parent);
	}

	/**
	 * Shows the dialog for a new layer type of the model's type (layerType null) or for an existing one.
	 *
	 * @return the created or edited layer type, or null when cancelled
	 */
	public static MTLayerType showDialog(Frame parent, MTLayerType layerType, ModelingModel model, MTStore store)
	{
		LayerSettingsDialog dialog = new LayerSettingsDialog(parent, layerType, model, store);
		dialog.setVisible(true);
		return dialog.result;
	}

	private void save()
	{
		// The name is trimmed. An empty name keeps the dialog open with focus on the field, and
		// nothing is created or changed.
		String title = nameField.getText().trim();
		if (title.isEmpty())
		{
			nameField.requestFocusInWindow();
			return;
		}
		try
		{
			// A new type is created only when no layer type was passed in. An existing type is
			// changed in place on the instance the caller gave.
			MTLayerType type = layerType != null ? layerType
					: store.getCurrentRepository().createLayerType(model.getModelType(), title);
			// Needed for an existing type; for a new one it repeats the title already passed to
			// createLayerType.
			type.setTitle(title);
			type.setSymbolTypes(symbolTypeList.getSelectedValuesList());
			type.save();
			result = type;
			// Closing the dialog ends the modal wait, and showDialog then returns result.
			dispose();
		}
		catch (MTAccessException ex)
		{
			// On failure the error is shown and the dialog stays open with result still null.
			ExceptionHandler.show(ex);
		}
	}
}
