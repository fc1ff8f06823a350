/*
 * Shows the given breakdown models in a single-selection list, where each row shows the model's
 * title and an icon looked up by its type id. A click on a row hides the popup and asks the shell
 * to open that model.
 */
package se.pelrabex.mt.shell.modeling.impl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.mt.osgi.ShellImpl;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Lists the breakdown models of a symbol or relation; clicking one opens it.
 */
public class BreakdownsPopup extends UIPopup
{
	public BreakdownsPopup(ShellImpl shell, List<MTModelHeader> models)
	{
		JList<MTModelHeader> list = new JList<MTModelHeader>(models.toArray(new MTModelHeader[0]));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// At most ten rows show before the scroll pane scrolls, and an empty list asks for zero
		// rows.
		list.setVisibleRowCount(Math.min(models.size(), 10));
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus)
			{
				MTModelHeader model = (MTModelHeader) value;
				// Passing the title instead of the header makes the default renderer use the title
				// as the label text.
				JLabel label = (JLabel) super.getListCellRendererComponent(l, model.getTitle(), index, selected, focus);
				label.setIcon(new HiDpiIcon(URLS.createURL("icon:model/24/" + model.getTypeID())));
				return label;
			}
		});
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The list was built from models in order, so a row index is also an index into
				// models. locationToIndex gives the nearest row, so a click below the last row
				// opens the last model.
				int index = list.locationToIndex(e.getPoint());
				if (index >= 0)
				{
					setVisible(false);
					shell.open(models.get(index));
				}
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
	}
}
