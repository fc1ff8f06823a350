/*
 * Lists every variant of the given symbol types, type by type in iteration order, in a
 * single-selection list that shows names and, when an icon factory is given, icons transformed by
 * the view. A variant is preselected only when the current set holds exactly one, and callers read
 * the result through getSelectedVariant.
 */
package se.pelrabex.mt.shell.modeling.impl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import se.pelrabex.extensions.drawable.DrawableIconFactory;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * Chooses the symbol variant that the selected symbols change to, among the variants of the page's symbol types; a
 * double-click confirms.
 */
public abstract class SymbolVariantEditor extends EditorPopup
{
	private static final int ICON_SIZE = 24;

	private final JList<SymbolVariant> list;

	public SymbolVariantEditor(DefaultModelingView view, Collection<SymbolType> symbolTypes, Set<SymbolVariant> current, DrawableIconFactory iconFactory)
	{
		DefaultListModel<SymbolVariant> variants = new DefaultListModel<SymbolVariant>();
		for (SymbolType type : symbolTypes)
		{
			for (SymbolVariant variant : type.getVariants())
			{
				variants.addElement(variant);
			}
		}
		list = new JList<SymbolVariant>(variants);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Shows up to ten rows before scrolling; an empty list gets zero visible rows.
		list.setVisibleRowCount(Math.min(variants.size(), 10));
		// With no current variant, or with two or more, nothing is preselected. Passing true
		// scrolls a match into view, and a variant not in the list selects nothing.
		if (current.size() == 1)
		{
			list.setSelectedValue(current.iterator().next(), true);
		}
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus)
			{
				// Uses the variant's name as the cell text instead of its toString.
				JLabel label = (JLabel) super.getListCellRendererComponent(l, ((SymbolVariant) value).getName(), index, selected, focus);
				if (iconFactory != null)
				{
					// Asks for a 24-pixel icon and runs it through the view's transformation, the
					// same call the toolbar's symbol tools use.
					label.setIcon(view.transformSymbolIcon((SymbolVariant) value, iconFactory.getIcon((SymbolVariant) value, ICON_SIZE)));
				}
				return label;
			}
		});
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The first click of the pair selects the row; a double-click confirms only when a
				// variant is selected.
				if (e.getClickCount() == 2 && list.getSelectedValue() != null)
				{
					confirm();
				}
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
		addButtons();
	}

	/**
	 * The chosen variant, or null.
	 */
	public SymbolVariant getSelectedVariant()
	{
		return list.getSelectedValue();
	}
}
