/*
 * Opens a dialog where SQL typed by the user runs against the open repository when Run is pressed.
 * A query fills the table with its columns and rows; any other statement writes its changed-row
 * count, and a failure writes its error text, into the message area. Each run builds a new table
 * model that replaces the shown one even after a failure, so old rows never stay beside a new
 * message.
 */
package se.pelrabex.extensions.store.local;

import galvovan.language.Babel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.ui.SQLEditor;

/**
 * The SQL editor service: runs a statement on the open repository's connection and shows its rows, its count of changed rows or the database's message.
 */
class LocalSQLEditor implements SQLEditor
{
	@Override
	public void show(JFrame parent, boolean modal)
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		JDialog dialog = new JDialog(parent, bundle.getString("SQLEditor.title"), modal);
		JTextArea sql = new JTextArea(6, 70);
		JTable table = new JTable();
		// Without a default editor, the result cells cannot be edited.
		table.setDefaultEditor(Object.class, null);
		JTextArea message = new JTextArea(3, 70);
		message.setEditable(false);
		message.setLineWrap(true);
		JButton run = new JButton(bundle.getString("SQLEditor.run"));
		run.addActionListener(e -> run(sql.getText(), table, message, bundle));
		// One column and four rows: the editor, the button, the growing result table and the
		// message area.
		JPanel panel = new JPanel(new MigLayout("insets dialog, fill", "[grow]", "[][][grow][]"));
		panel.add(new JScrollPane(sql), "growx, wrap");
		panel.add(run, "right, wrap");
		panel.add(new JScrollPane(table), "grow, wrap");
		panel.add(new JScrollPane(message), "growx");
		dialog.setContentPane(panel);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/** Runs the statement in a transaction, undone when it fails or leaves the repository past the licence's limits. */
	private static void run(String sql, JTable table, JTextArea message, ResourceBundle bundle)
	{
		// A fresh model for each run; it stays empty when the statement fails before any column is
		// added.
		DefaultTableModel rows = new DefaultTableModel();
		try
		{
			Db db = ((LocalStore) ExtensionFramework.getStore()).requireRepository().getDb();
			db.transaction(() ->
			{
				try (Statement st = db.getConnection().createStatement())
				{
					// execute returns true only when the statement produced a result set, as a
					// SELECT does; otherwise the update count is shown.
					if (st.execute(sql))
					{
						ResultSet rs = st.getResultSet();
						ResultSetMetaData md = rs.getMetaData();
						for (int i = 1; i <= md.getColumnCount(); i++)
						{
							// Labels are used so that column aliases appear as the headers.
							rows.addColumn(md.getColumnLabel(i));
						}
						while (rs.next())
						{
							Object[] row = new Object[md.getColumnCount()];
							for (int i = 0; i < row.length; i++)
							{
								row[i] = rs.getObject(i + 1);
							}
							rows.addRow(row);
						}
						message.setText(String.format(bundle.getString("SQLEditor.rows"), rows.getRowCount()));
					}
					else
					{
						message.setText(String.format(bundle.getString("SQLEditor.updated"), st.getUpdateCount()));
					}
				}
				catch (SQLException ex)
				{
					// Wrapped so the error leaves the transaction block and its message is shown
					// in the message area.
					throw new MTAccessException(ex.getMessage(), ex);
				}
				// Runs after the statement, while still inside the same transaction.
				LocalWorkspace.checkLimits(db, 0, 0);
			});
		}
		catch (MTAccessException ex)
		{
			message.setText(ex.getMessage());
		}
		table.setModel(rows);
	}
}
