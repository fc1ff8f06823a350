/*
 * A modal dialog for a new model: the user enters a title and picks one of the model types offered
 * by all registered model extensions. OK validates the input, creates the model in the store's
 * current workspace, closes the dialog, hands the new header to the callback and then opens it.
 * Validation or store errors are shown in a message and the dialog stays open so the user can
 * correct and retry.
 */
package se.pelrabex.mt.gui;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;

/**
 * Lets the user name a new model and choose its model type, creates it in the current workspace and opens it.
 */
public class NewModelDialog extends JDialog
{
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final JTextField title = new JTextField(30);

	private final JComboBox<ModelType> types = new JComboBox<>();

	/**
	 * @param modelType
	 *            the model type chosen at first, or null for the first one
	 * @param onCreated
	 *            receives the model once it has been created
	 */
	public NewModelDialog(final Frame owner, final MTStore store, final ModelType modelType,
			final Consumer<MTModelHeader> onCreated)
	{
		super(owner, true);
		setTitle(langBundle.getString("New_model..."));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		final Vector<ModelType> all = new Vector<>();
		// Types are listed extension by extension, in the order the framework returns the
		// services.
		for (final ModelExtension ext : ExtensionFramework.getServices(ModelExtension.class))
		{
			all.addAll(ext.getModelTypes());
		}
		// A model built from a non-empty vector selects its first element, which is the
		// preselection when no type is given.
		types.setModel(new javax.swing.DefaultComboBoxModel<>(all));
		types.setRenderer((l, t, i, sel, focus) -> new javax.swing.DefaultListCellRenderer()
				.getListCellRendererComponent(l, t == null ? "" : t.getName(), i, sel, focus));
		if (modelType != null)
		{
			// A type that is not in the list leaves the first type selected, because a
			// non-editable combo box only selects items found in its model.
			types.setSelectedItem(modelType);
		}
		final JPanel fields = new JPanel(new GridLayout(0, 2, 8, 8));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel(langBundle.getString("NewModelDialog.title")));
		fields.add(title);
		fields.add(new JLabel(langBundle.getString("NewModelDialog.type")));
		fields.add(types);
		final JButton ok = new JButton(langBundle.getString("Ok"));
		ok.addActionListener(e -> create(store, onCreated));
		final JButton cancel = new JButton(langBundle.getString("Cancel"));
		cancel.addActionListener(e -> dispose());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private void create(final MTStore store, final Consumer<MTModelHeader> onCreated)
	{
		// Trimming makes a title of only spaces count as empty.
		final String name = title.getText().trim();
		// The empty-name message is also used when no model type exists to choose.
		if (name.isEmpty() || types.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, langBundle.getString("RepositoryActions.emptyName"));
			return;
		}
		final MTModelHeader model;
		try
		{
			model = store.getCurrentWorkspace().createModel((ModelType) types.getSelectedItem(), name, null);
		}
		catch (final MTAccessException ex)
		{
			// The store's message is shown and the dialog stays open with its input kept for
			// another try.
			JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The dialog is closed before the callback runs, so the callback and the opening of the
		// model do not run under this modal dialog.
		dispose();
		onCreated.accept(model);
		Application.open(model);
	}
}
