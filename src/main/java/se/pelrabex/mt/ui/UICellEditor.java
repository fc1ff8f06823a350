package se.pelrabex.mt.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * A text cell editor for a table: starts on a double-click, in the table's font, with its text selected.
 */
public class UICellEditor extends DefaultCellEditor
{
	public UICellEditor(JTable table, JTextField field)
	{
		super(field);
		// A single click selects the row without editing.
		setClickCountToStart(2);
		// The font is copied once; a later table font change is not followed.
		field.setFont(table.getFont());
		field.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Table.selectionBackground")));
		field.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				// Every focus gain selects all, so typing replaces the value.
				field.selectAll();
			}
		});
	}
}
