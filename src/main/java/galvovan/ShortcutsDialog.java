/*
 * Builds a dialog with a read-only, sortable table of the KeyboardShortcut constants that have a
 * key stroke, each row giving a readable command name and its keys, plus a Close button that
 * disposes the dialog.
 */
package galvovan;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.mt.KeyboardShortcut;

/**
 * Lists the keyboard shortcuts of the application and their keys.
 */
public class ShortcutsDialog extends JDialog
{
	public ShortcutsDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		setTitle(bundle.getString("ShortcutsDialog.title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		DefaultTableModel model = new DefaultTableModel(new Object[] { bundle.getString("ShortcutsDialog.command"),
			bundle.getString("ShortcutsDialog.keys") }, 0)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Every cell is read-only; the table only lists.
				return false;
			}
		};
		for (KeyboardShortcut shortcut : KeyboardShortcut.values())
		{
			KeyStroke keyStroke = shortcut.getKeyStroke();
			// Shortcuts without a key stroke get no row.
			if (keyStroke != null)
			{
				model.addRow(new Object[] { toTitle(shortcut.name()), toText(keyStroke) });
			}
		}
		JTable table = new JTable(model);
		// Clicking a header sorts by that column's text.
		table.setAutoCreateRowSorter(true);
		table.setFillsViewportHeight(true);

		JButton close = new JButton(bundle.getString("Close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		// Enter presses Close.
		getRootPane().setDefaultButton(close);

		JScrollPane scroll = new JScrollPane(table);
		scroll.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(480, 520);
	}

	/** MOVE_UP_SMALL becomes "Move up small". */
	public static String toTitle(String name)
	{
		// Needs a non-empty name: charAt(0) throws on an empty one. Underscores become spaces and
		// the rest is lower-cased before the first letter is raised.
		String text = name.replace('_', ' ').toLowerCase(Locale.ROOT);
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	private static String toText(KeyStroke keyStroke)
	{
		String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
		// A typed key stroke has VK_UNDEFINED as key code, so its character is shown; otherwise
		// the key code's text, e.g. "F5".
		String key = keyStroke.getKeyCode() == KeyEvent.VK_UNDEFINED ? String.valueOf(keyStroke.getKeyChar())
			: KeyEvent.getKeyText(keyStroke.getKeyCode());
		// Modifier text and key are joined with "+", e.g. Ctrl and Shift with S give
		// "Ctrl+Shift+S"; with no modifiers only the key is shown.
		return modifiers.isEmpty() ? key : modifiers + "+" + key;
	}
}
