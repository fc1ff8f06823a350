/*
 * Searches the current workspace for models and symbols whose title contains the text in the
 * field, ignoring case. A SwingWorker loads all models and symbols and filters them, and done
 * replaces the list's contents. Opening a model passes it to Application.open. Opening a symbol
 * starts a second worker that loads every model, collects those with a vertex that uses the
 * symbol, then opens each one or reports that none uses it. result centralises get and error
 * display; both workers skip their update when it returns null.
 */
package galvovan.gui;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * The search tab: finds the models and symbols of the workspace whose title holds the text; a double-click or Enter
 * opens a model, or the models that show a symbol.
 */
public class SearchPanel extends JPanel
{
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final JTextField field = new JTextField(30);

	/**
	 * The list mixes model headers and symbol headers; the renderer and title tell them apart.
	 */
	private final DefaultListModel<MTDataObject> results = new DefaultListModel<>();

	private final JList<MTDataObject> list = new JList<>(results);

	public SearchPanel()
	{
		super(new BorderLayout(0, 8));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton search = new JButton(langBundle.getString("DefaultShellActions.search"));
		search.addActionListener(e -> search());
		field.addActionListener(e -> search());
		JPanel top = new JPanel(new BorderLayout(8, 0));
		top.add(field, BorderLayout.CENTER);
		top.add(search, BorderLayout.EAST);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus)
			{
				// Anything that is not a model header is labelled with the "Object" text.
				String kind = langBundle.getString(value instanceof MTModelHeader ? "ContextMenu.model" : "Object");
				return super.getListCellRendererComponent(l, title((MTDataObject) value) + " (" + kind + ")", index, selected, focus);
			}
		});
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && list.getSelectedValue() != null)
				{
					open(list.getSelectedValue());
				}
			}
		});
		// With WHEN_FOCUSED, Enter opens the selection only while the list has focus. It does the
		// same as a double-click.
		list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open");
		list.getActionMap().put("open", new AbstractAction()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				if (list.getSelectedValue() != null)
				{
					open(list.getSelectedValue());
				}
			}
		});
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	private static String title(MTDataObject o)
	{
		// Every result that is not a model header is treated as a symbol header.
		return o instanceof MTModelHeader ? ((MTModelHeader) o).getTitle() : ((MTSymbolHeader) o).getTitle();
	}

	/**
	 * Finds the models and symbols whose title holds the text of the field, ignoring case.
	 */
	void search()
	{
		// The text and workspace are read on the event thread before the worker starts. Empty text
		// matches every title, since contains("") is true.
		String text = field.getText().trim().toLowerCase(Locale.ROOT);
		MTWorkspace workspace = ExtensionFramework.getStore().getCurrentWorkspace();
		new SwingWorker<List<MTDataObject>, Void>()
		{
			@Override
			protected List<MTDataObject> doInBackground() throws Exception
			{
				List<MTDataObject> found = new ArrayList<>(workspace.createQuery().models().selectAll().execute());
				found.addAll(workspace.createQuery().symbols().selectAll().execute());
				// Matching is a substring test on lower-cased text, so "pump" keeps "Main Pump"
				// and drops "Valve".
				found.removeIf(o -> !title(o).toLowerCase(Locale.ROOT).contains(text));
				return found;
			}

			@Override
			protected void done()
			{
				List<MTDataObject> found = result(this);
				if (found != null)
				{
					// The list is replaced only on success; a failed search leaves the earlier
					// results in place.
					results.clear();
					results.addAll(found);
				}
			}
		}.execute();
	}

	private void open(MTDataObject o)
	{
		if (o instanceof MTModelHeader)
		{
			Application.open((MTModelHeader) o);
			return;
		}
		MTWorkspace workspace = ExtensionFramework.getStore().getCurrentWorkspace();
		new SwingWorker<List<MTModelHeader>, Void>()
		{
			@Override
			protected List<MTModelHeader> doInBackground() throws Exception
			{
				List<MTModelHeader> models = new ArrayList<>();
				for (MTDataObject m : workspace.createQuery().models().selectAll().execute())
				{
					// Each model is loaded in full. The break stops at the first matching vertex,
					// so a model is listed once however many vertices use the symbol.
					for (MTCompleteVertex v : workspace.loadModel((MTModelHeader) m).getVertices())
					{
						if (v.getSymbol().getID() == o.getID())
						{
							models.add((MTModelHeader) m);
							break;
						}
					}
				}
				return models;
			}

			@Override
			protected void done()
			{
				List<MTModelHeader> models = result(this);
				// A null result means result has already shown the error.
				if (models != null && models.isEmpty())
				{
					JOptionPane.showMessageDialog(SearchPanel.this,
							String.format(langBundle.getString("SearchPanel.notUsed"), title(o)));
				}
				else if (models != null)
				{
					// Every model that uses the symbol is opened, one call per model.
					models.forEach(Application::open);
				}
			}
		}.execute();
	}

	/**
	 * It is called from done, so get does not block. Any failure is shown to the user and turned
	 * into null.
	 */
	private static <T> T result(SwingWorker<T, ?> worker)
	{
		try
		{
			return worker.get();
		}
		catch (Exception ex)
		{
			ExceptionHandler.show(ex);
			return null;
		}
	}
}
