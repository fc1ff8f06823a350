package galvovan.sidebars.layersidebar;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import se.pelrabex.extensions.store.MTLayerTypeHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Renders the layer table: the eye of a visibility cell, the title of a layer, and the last row (symbols in no layer) in italics.
 */
public class LayerTableCellRenderer extends DefaultTableCellRenderer
{
	private final TriCheckbox eye = new TriCheckbox(
			new HiDpiIcon(URLS.createURL("icon:t16/eye.png")),
			new HiDpiIcon(URLS.createURL("icon:t16/eye_delete.png")),
			new HiDpiIcon(URLS.createURL("icon:t16/eye_disabled.png")));

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setIcon(null);
		setHorizontalAlignment(SwingConstants.LEADING);
		setFont(table.getFont());
		if (value instanceof TriBoolean)
		{
			setText("");
			setIcon(eye.iconFor((TriBoolean) value));
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		else if (value instanceof MTLayerTypeHeader)
		{
			setText(((MTLayerTypeHeader) value).getTitle());
		}
		else
		{
			setText(value == null ? "" : value.toString());
			if (row == table.getRowCount() - 1)
			{
				setFont(table.getFont().deriveFont(Font.ITALIC));
			}
		}
		return this;
	}
}
