package galvovan.sidebars.layersidebar;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import se.pelrabex.extensions.store.MTLayerTypeHeader;

/**
 * Renders the layer table: the state of a visibility cell (as TriCheckbox.glyph), the title of a layer, and the last row (symbols in no layer) in italics.
 */
public class LayerTableCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		// One renderer serves every cell, so icon, alignment and font are reset each time.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(null);
		setHorizontalAlignment(SwingConstants.LEADING);
		setFont(table.getFont());
		if (value instanceof TriBoolean)
		{
			setText(TriCheckbox.glyph((TriBoolean) value));
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		else if (value instanceof MTLayerTypeHeader)
		{
			setText(((MTLayerTypeHeader) value).getTitle());
		}
		else
		{
			setText(value == null ? "" : value.toString());
			// Only the last row, the "no layer" row, is italic; its value is a String.
			if (row == table.getRowCount() - 1)
			{
				setFont(table.getFont().deriveFont(Font.ITALIC));
			}
		}
		return this;
	}
}
