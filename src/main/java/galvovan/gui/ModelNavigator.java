/*
 * Shows the models of the current workspace as leaves under a root labelled with the workspace
 * name, sorted by title without regard to case. A double-click or Enter on a model row hands its
 * header to Application.open. A store change listener schedules refresh whenever the changed
 * object is a model header. refresh runs the query on a SwingWorker and rebuilds the tree in done
 * on the event thread. The listener stays registered until dispose is called, so an owner dropping
 * the panel must call dispose.
 */
package galvovan.gui;

import galvovan.Application;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.event.MTChangeListener;

/**
 * The navigator of the main window: the models of the open workspace; a double-click or Enter opens a model.
 */
public class ModelNavigator extends JPanel
{
	private final MTStore store = ExtensionFramework.getStore();
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);
	/**
	 * The listener is kept in a field so dispose can remove the same instance. refresh is posted
	 * with invokeLater so that it always starts on the event thread, whichever thread the store
	 * notifies on.
	 */
	private final MTChangeListener changeListener = e ->
	{
		if (e.getObject() instanceof MTModelHeader)
		{
			SwingUtilities.invokeLater(this::refresh);
		}
	};

	public ModelNavigator()
	{
		super(new BorderLayout());
		// The root label is read once here; refresh replaces only the children and never updates
		// this name.
		root.setUserObject(store.getCurrentWorkspace().getName());
		tree.setRootVisible(true);
		// The renderer shows a header's title in place of its toString. The root's user object is
		// a plain String and passes through unchanged.
		tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus)
			{
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				return super.getTreeCellRendererComponent(tree, o instanceof MTModelHeader ? ((MTModelHeader) o).getTitle() : o,
						sel, expanded, leaf, row, hasFocus);
			}
		});
		tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
				{
					// getPathForLocation returns null when the click lands on no row, for example
					// in the empty space below the last model.
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (path != null)
					{
						// A double-click on the root row reaches open too, but open ignores it
						// because its user object is not a model header.
						open(path);
					}
				}
			}
		});
		tree.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER && tree.getSelectionPath() != null)
				{
					open(tree.getSelectionPath());
				}
			}
		});
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		add(scroll, BorderLayout.CENTER);
		// The listener is registered before the first load, so a model change during construction
		// just causes one more refresh.
		store.addChangeListener(changeListener);
		refresh();
	}

	/**
	 * Reloads the models of the workspace in the background.
	 */
	public void refresh()
	{
		new SwingWorker<List<MTModelHeader>, Void>()
		{
			@Override
			protected List<MTModelHeader> doInBackground() throws Exception
			{
				List<MTModelHeader> models = new ArrayList<>();
				// The query yields data objects; any that are not model headers are skipped.
				for (MTDataObject o : store.getCurrentWorkspace().createQuery().models().selectAll().execute())
				{
					if (o instanceof MTModelHeader)
					{
						models.add((MTModelHeader) o);
					}
				}
				// Sorting ignores case, so "alpha", "Beta", "gamma" stay in that order instead of
				// "Beta" coming first.
				models.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
				return models;
			}

			@Override
			protected void done()
			{
				try
				{
					List<MTModelHeader> models = get();
					// The children are replaced wholesale, and reload tells the tree the structure
					// changed. Nodes are built with allowsChildren false, so they show as leaves.
					root.removeAllChildren();
					for (MTModelHeader m : models)
					{
						root.add(new DefaultMutableTreeNode(m, false));
					}
					treeModel.reload();
				}
				catch (InterruptedException | ExecutionException ex)
				{
					// If the query fails, the error is shown and the previous tree is left
					// unchanged.
					ExceptionHandler.show(ex);
				}
			}
		}.execute();
	}

	/**
	 * Stops following the store.
	 */
	public void dispose()
	{
		// After this, store changes no longer refresh the tree, and the store no longer holds the
		// panel through the listener.
		store.removeChangeListener(changeListener);
	}

	private void open(TreePath path)
	{
		// Every path in this tree is made of DefaultMutableTreeNode instances, so the cast holds.
		Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (o instanceof MTModelHeader)
		{
			Application.open((MTModelHeader) o);
		}
	}
}
