package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;


import se.pelrabex.extensions.store.MTModelHeader;

/**
 * Asked before a breakdown is created for a symbol or relation that already has breakdowns: open one of them, or create a new one.
 */
public final class ExistingBreakdownsDialog
{
	private ExistingBreakdownsDialog()
	{
	}

	/**
	 * Shows the existing breakdowns; "Open" opens the chosen one (the first when none is chosen), "Create new" runs createNew.
	 */
	public static void showBreakdowns(JFrame owner, Set<MTModelHeader> existing, boolean forEdge, Consumer<MTModelHeader> open, Runnable createNew)
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		// Sorted by title ignoring case; the list index maps back into this same list, so both
		// must keep one order.
		List<MTModelHeader> models = new ArrayList<MTModelHeader>(existing);
		models.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
		JList<String> list = new JList<String>(models.stream().map(MTModelHeader::getTitle).toArray(String[]::new));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// At most 8 rows are shown and more breakdowns scroll.
		list.setVisibleRowCount(Math.min(models.size(), 8));
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.add(new JLabel(bundle.getString(forEdge ? "ExistingBreakdownsDialog.edgeMessage" : "ExistingBreakdownsDialog.symbolMessage")), BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		String openOption = bundle.getString("ExistingBreakdownsDialog.open");
		String createOption = bundle.getString("ExistingBreakdownsDialog.createNew");
		String cancelOption = bundle.getString("Cancel");
		// Index 0 opens, 1 creates new, 2 cancels; closing the window returns -1 and does nothing.
		int choice = JOptionPane.showOptionDialog(owner, panel, bundle.getString("ExistingBreakdownsDialog.title"), JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, new Object[] { openOption, createOption, cancelOption }, openOption);
		if (choice == 0)
		{
			// With no selection the index is -1 and the first breakdown opens; existing must not
			// be empty.
			open.accept(models.get(Math.max(0, list.getSelectedIndex())));
		}
		else if (choice == 1)
		{
			createNew.run();
		}
	}
}
