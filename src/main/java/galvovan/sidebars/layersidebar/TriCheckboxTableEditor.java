package galvovan.sidebars.layersidebar;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Table editor for TriBoolean cells: a click moves the cell to its next state and commits it at once.
 */
public class TriCheckboxTableEditor extends AbstractCellEditor implements TableCellEditor
{
	private final TriCheckbox box;

	public TriCheckboxTableEditor(TriCheckbox box, JTable table)
	{
		this.box = box;
		box.setOpaque(true);
		// The box is drawn opaque in the selection colour for the short moment it shows.
		box.setBackground(table.getSelectionBackground());
	}

	@Override
	public boolean isCellEditable(EventObject e)
	{
		if (e instanceof MouseEvent)
		{
			// Only a left click starts an edit; other events do not.
			return SwingUtilities.isLeftMouseButton((MouseEvent) e);
		}
		// started by the "startEditing" action (F2)
		return e == null;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// A value that is not a TriBoolean counts as FALSE, so the click gives TRUE.
		TriBoolean current = value instanceof TriBoolean ? (TriBoolean) value : TriBoolean.FALSE;
		box.setValue(current.next());
		// Stopped later, after JTable has installed the editor. Stopping commits the value through
		// setValueAt.
		SwingUtilities.invokeLater(() -> stopCellEditing());
		return box;
	}

	@Override
	public Object getCellEditorValue()
	{
		return box.getValue();
	}
}
