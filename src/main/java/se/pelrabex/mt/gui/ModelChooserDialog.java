/*
 * A dialog listing the models of the current workspace, optionally only those of one model type,
 * sorted by title. The list is loaded once in the constructor. A double-click on a row or OK
 * records the selected model and closes the dialog; Cancel or closing leaves no choice. After the
 * dialog closes, the caller reads the result from getSelectedModel.
 */
package se.pelrabex.mt.gui;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.type.ModelType;

/**
 * Lets the user choose a model of the current workspace.
 */
public class ModelChooserDialog extends JDialog
{
	private final JList<MTModelHeader> list = new JList<>();

	private MTModelHeader selected;

	/**
	 * @param modelType
	 *            offer only models of this type, or all models when null
	 */
	public ModelChooserDialog(final Frame owner, final boolean modal, final ModelType modelType)
	{
		super(owner, modal);
		final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
		setTitle(langBundle.getString("Open_Model..."));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		final Vector<MTModelHeader> models = new Vector<>();
		try
		{
			// Loads every model header of the workspace once; later changes in the store do not
			// refresh the list.
			for (final MTDataObject o : ExtensionFramework.getStore().getCurrentWorkspace().createQuery().models()
					.selectAll().execute())
			{
				// Each result is cast to MTModelHeader and kept only when its type ID equals the
				// requested type's ID.
				if (modelType == null || modelType.getID().equals(((MTModelHeader) o).getTypeID()))
				{
					models.add((MTModelHeader) o);
				}
			}
		}
		catch (final MTAccessException ex)
		{
			// A failed query is reported but the dialog still opens, listing whatever models were
			// read before the failure.
			ExceptionHandler.show(ex);
		}
		// Case-insensitive, so "alpha", "Beta", "gamma" keep that order instead of putting "Beta"
		// first.
		models.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
		list.setListData(models);
		// Shows each model by its title through a fresh default renderer per cell.
		list.setCellRenderer((l, m, i, sel, focus) -> new javax.swing.DefaultListCellRenderer()
				.getListCellRendererComponent(l, m.getTitle(), i, sel, focus));
		list.setVisibleRowCount(15);
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				// A double-click on empty space with nothing selected does nothing.
				if (e.getClickCount() == 2 && list.getSelectedValue() != null)
				{
					choose();
				}
			}
		});
		final JButton ok = new JButton(langBundle.getString("Ok"));
		ok.addActionListener(e -> choose());
		final JButton cancel = new JButton(langBundle.getString("Cancel"));
		cancel.addActionListener(e -> dispose());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);
		final JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 420);
	}

	private void choose()
	{
		// OK with no row selected keeps the dialog open and the result null.
		selected = list.getSelectedValue();
		if (selected != null)
		{
			dispose();
		}
	}

	/**
	 * Returns the chosen model, or null when the user cancelled.
	 */
	public MTModelHeader getSelectedModel()
	{
		// Also null if the user pressed OK without a selection and then closed the dialog.
		return selected;
	}
}
