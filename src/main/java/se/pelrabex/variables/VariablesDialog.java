/*
 * A modal dialog lists one repository's variables in a two-column read-only table, with buttons to
 * add, edit, remove and close. Add and Edit both open the form in edit, which locks the name when
 * editing an existing variable. Every change goes through store, which runs the repository call,
 * shows any MTAccessException and then calls reload. reload rebuilds the table from
 * repository.getVariables(), so after each attempt the rows show what the repository holds, not
 * what the user typed.
 */
package se.pelrabex.variables;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRepositoryHeader;

/**
 * Lets an administrator list, add, edit and remove the variables of a repository.
 */
public class VariablesDialog extends JDialog
{
	/**
	 * Every caption, column header, title and message is looked up in this bundle, so a key it
	 * lacks makes getString throw when that text is first needed.
	 */
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * All reads and writes go to this one repository for the dialog's lifetime.
	 */
	private final MTRepository repository;

	/**
	 * Starts with zero rows and two columns (name, value); only reload fills it. isCellEditable
	 * always returns false, so values change only through the form in edit.
	 */
	private final DefaultTableModel rows = new DefaultTableModel(0, 2)
	{
		@Override
		public boolean isCellEditable(final int row, final int column)
		{
			return false;
		}
	};

	/**
	 * Selection is limited to one row, because the buttons read the name and value from that
	 * single row index.
	 */
	private final JTable table = new JTable(rows);

	public VariablesDialog(final Frame owner, final MTRepositoryHeader repository)
	{
		super(owner, true);
		// A header that is already an MTRepository is used as it is; any other header falls back
		// to the store's currently open repository.
		this.repository = repository instanceof MTRepository ? (MTRepository) repository
				: ExtensionFramework.getStore().getCurrentRepository();
		// The format takes the header's name as its one argument; the same title is reused for the
		// confirm and form dialogs.
		setTitle(String.format(langBundle.getString("VariablesDialog.title"), repository.getName()));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Replaces the model's placeholder column names with the translated "name" and "value"
		// headers.
		rows.setColumnIdentifiers(new Object[] { langBundle.getString("VariablesDialog.name"),
			langBundle.getString("VariablesDialog.value") });
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// A null name tells edit to add a new variable, with an editable name field and an empty
		// value.
		buttons.add(button("VariablesDialog.add", () -> edit(null, "")));
		buttons.add(button("VariablesDialog.edit", () -> {
			// getSelectedRow is -1 when no row is selected, and the button then does nothing.
			if (table.getSelectedRow() >= 0)
			{
				// The casts hold because reload fills both columns only with the String keys and
				// values of the map.
				edit((String) rows.getValueAt(table.getSelectedRow(), 0), (String) rows.getValueAt(table.getSelectedRow(), 1));
			}
		}));
		buttons.add(button("Remove", () -> {
			// The row index is read before the confirm dialog, and the name to remove is later
			// read from that same index.
			final int row = table.getSelectedRow();
			if (row >= 0 && JOptionPane.showConfirmDialog(this, String.format(langBundle.getString("VariablesDialog.removeMessage"),
					rows.getValueAt(row, 0)), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				// The removal goes through store, so the table is reloaded after it, whether it
				// succeeds or fails.
				store(() -> this.repository.removeVariable((String) rows.getValueAt(row, 0)));
			}
		}));
		// Closes the dialog the same way the window's close box does, since the default close
		// operation is DISPOSE_ON_CLOSE.
		buttons.add(button("Close", this::dispose));
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(480, 320);
		// Fills the table before the dialog is shown. The constructor does not show the dialog;
		// because it is modal, the caller's setVisible(true) blocks until it closes.
		reload();
	}

	/**
	 * Each button gets its caption from the bundle and runs the given action once per click.
	 */
	private JButton button(final String key, final Runnable action)
	{
		final JButton button = new JButton(langBundle.getString(key));
		button.addActionListener(e -> action.run());
		return button;
	}

	/**
	 * Asks for the name (when adding) and the value of a variable and stores it.
	 */
	private void edit(final String name, final String value)
	{
		// When editing, the name is shown but cannot be changed, so this form can only change an
		// existing variable's value.
		final JTextField nameField = new JTextField(name == null ? "" : name, 20);
		nameField.setEditable(name == null);
		final JTextField valueField = new JTextField(value, 20);
		final JPanel fields = new JPanel(new GridLayout(0, 2, 8, 8));
		fields.add(new JLabel(langBundle.getString("VariablesDialog.name")));
		fields.add(nameField);
		fields.add(new JLabel(langBundle.getString("VariablesDialog.value")));
		fields.add(valueField);
		// The form is passed as the message of a confirm dialog. Cancel or closing the dialog
		// returns without touching the repository.
		if (JOptionPane.showConfirmDialog(this, fields, getTitle(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
		{
			return;
		}
		// Only the name is trimmed: a name typed as " x " is stored as "x", while the value is
		// stored exactly as typed.
		final String newName = nameField.getText().trim();
		// A blank name shows a message and returns, and the form is not opened again.
		if (newName.isEmpty())
		{
			JOptionPane.showMessageDialog(this, langBundle.getString("RepositoryActions.emptyName"));
			return;
		}
		// The same setVariable call serves both adding and editing.
		store(() -> repository.setVariable(newName, valueField.getText()));
	}

	/**
	 * Works like Runnable but may throw MTAccessException, so the lambdas can call the repository
	 * methods that throw it.
	 */
	private interface StoreCall
	{
		void run() throws MTAccessException;
	}

	/**
	 * Any failure is shown to the user and not rethrown. reload still runs afterwards, so the
	 * table matches the repository after every attempt.
	 */
	private void store(final StoreCall call)
	{
		try
		{
			call.run();
		}
		catch (final MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
		reload();
	}

	private void reload()
	{
		// Clearing first makes reload replace the rows instead of appending. If getVariables
		// throws, the table is left empty.
		rows.setRowCount(0);
		try
		{
			for (final Map.Entry<String, String> e : repository.getVariables().entrySet())
			{
				rows.addRow(new Object[] { e.getKey(), e.getValue() });
			}
		}
		catch (final MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
	}
}
