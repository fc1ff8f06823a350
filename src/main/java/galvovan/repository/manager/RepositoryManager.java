/*
 * Builds the manager window around a JTree whose hidden root holds folder nodes and repository
 * leaves read from the store. Tree selection, double-click and Enter are wired to the shared
 * RepositoryActions. The actions call back into refresh, the select methods and the selection
 * getters, so the tree is both the view and the source of what an action works on. refresh
 * rebuilds every node and then restores the selection by key: repository IDs for repositories and
 * Folder values, equal by name, for folders.
 */
package galvovan.repository.manager;

import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryActions.ActionID;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;

/**
 * The repository manager window: the local repositories in their folders; a double-click (or Enter) opens one.
 */
public class RepositoryManager extends JFrame
{
	private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final RepositoryActions actions;
	private final RepositoryMenu menu;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);

	public RepositoryManager()
	{
		setTitle(String.format(langBundle.getString("RepositoryManager.title"), Application.getVersion()));
		// Closing is left to the window listener so that it goes through exit.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});

		// Actions are created before the menu, which takes them, and before the tree listeners
		// that call them.
		actions = new RepositoryActions(this);
		menu = new RepositoryMenu(this, actions);
		setJMenuBar(menu.createMenu());

		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// Several paths can be selected so that remove and backup can work on more than one
		// repository.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		tree.setCellRenderer(new RepositoryRenderer());
		tree.addTreeSelectionListener(e -> actions.updateEnabled());
		tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The click must land on a row, so a double-click on empty space below the rows
				// does nothing even with one repository selected.
				if (e.getClickCount() == 2 && getSelectedRepositories().size() == 1
					&& tree.getPathForLocation(e.getX(), e.getY()) != null)
				{
					openSelected();
				}
			}
		});
		// Enter is bound only while the tree has focus.
		tree.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "openRepository");
		tree.getActionMap().put("openRepository", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (getSelectedRepositories().size() == 1)
				{
					openSelected();
				}
			}
		});

		JLabel heading = new JLabel(langBundle.getString("RepositoryManager.repositories"));
		heading.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8), scroll.getBorder()));
		getContentPane().add(heading, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);

		setSize(480, 560);
		setLocationRelativeTo(null);
		// The constructor does not fill the tree; this sets the actions for the empty selection
		// until refresh runs.
		actions.updateEnabled();
	}

	private void openSelected()
	{
		// Goes through the action so that the store lookup and error display are the same as from
		// the menu.
		actions.getAction(ActionID.OPEN_REPOSITORY).actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, null));
	}

	/**
	 * Reads the repositories and folders from the store again, keeping the selection where it can.
	 */
	public void refresh()
	{
		// Keys are taken before the nodes are removed, because the old paths point at nodes that
		// are about to go away.
		List<Object> selected = new ArrayList<>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null)
		{
			for (TreePath path : paths)
			{
				selected.add(key(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()));
			}
		}
		root.removeAllChildren();
		try
		{
			MTStore store = ExtensionFramework.getStore();
			// With the folder view off, no folder nodes are made and every repository goes under
			// the root.
			boolean folderView = ApplicationProfileDudemeister.instance().isLocalRepositoryFolderViewEnabled();
			Map<String, DefaultMutableTreeNode> folders = new HashMap<>();
			if (folderView)
			{
				for (String folder : store.getFolders())
				{
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Folder(folder));
					folders.put(folder, node);
					root.add(node);
				}
			}
			for (MTRepositoryHeader repository : store.getRepositories())
			{
				// A repository whose folder has no node, or that has no folder, is placed under
				// the root.
				DefaultMutableTreeNode parent = folderView ? folders.get(store.getFolder(repository)) : null;
				(parent != null ? parent : root).add(new DefaultMutableTreeNode(repository, false));
			}
		}
		catch (MTAccessException ex)
		{
			ExceptionHandler.show(ex);
		}
		// The nodes were changed directly, so the model must tell the tree that the structure
		// changed.
		treeModel.reload();
		List<TreePath> reselect = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
			// Each top-level node is expanded so that repositories inside folders are visible.
			tree.expandPath(new TreePath(child.getPath()));
			collect(child, selected, reselect);
		}
		// An empty array clears the selection.
		tree.setSelectionPaths(reselect.toArray(new TreePath[0]));
		actions.updateEnabled();
	}

	/**
	 * Depth-first over the node and its descendants. The root's user object is null, so the root
	 * itself never matches.
	 */
	private static void collect(DefaultMutableTreeNode node, List<Object> keys, List<TreePath> result)
	{
		Object key = key(node.getUserObject());
		if (key != null && keys.contains(key))
		{
			result.add(new TreePath(node.getPath()));
		}
		for (int i = 0; i < node.getChildCount(); i++)
		{
			collect((DefaultMutableTreeNode) node.getChildAt(i), keys, result);
		}
	}

	private static Object key(Object userObject)
	{
		// Repositories are keyed by ID, so a renamed repository stays selected. Folders key by
		// name, which is why renameFolder selects the new name itself.
		return userObject instanceof MTRepositoryHeader ? ((MTRepositoryHeader) userObject).getID() : userObject;
	}

	/**
	 * Selects the repository with the ID when it is shown.
	 */
	void selectRepository(String id)
	{
		select(id);
	}

	/**
	 * Selects the folder with the name when it is shown.
	 */
	void selectFolder(String name)
	{
		select(new Folder(name));
	}

	private void select(Object key)
	{
		List<TreePath> paths = new ArrayList<>();
		// List.of rejects null, so the key must not be null. A String ID never equals a Folder,
		// even one with the same text.
		collect(root, List.of(key), paths);
		if (!paths.isEmpty())
		{
			// Only the first match is selected.
			tree.setSelectionPath(paths.get(0));
			tree.scrollPathToVisible(paths.get(0));
		}
	}

	public List<MTRepositoryHeader> getSelectedRepositories()
	{
		// Selected folder nodes are skipped.
		List<MTRepositoryHeader> result = new ArrayList<>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null)
		{
			for (TreePath path : paths)
			{
				Object value = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				if (value instanceof MTRepositoryHeader)
				{
					result.add((MTRepositoryHeader) value);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the name of the selected folder, or of the folder of the selected repository; null when there is none.
	 */
	public String getSelectedFolder()
	{
		// With several paths selected, only the first one is used.
		TreePath path = tree.getSelectionPath();
		if (path == null)
		{
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (node.getUserObject() instanceof MTRepositoryHeader)
		{
			// A repository directly under the root has a parent with a null user object, so this
			// yields null.
			node = (DefaultMutableTreeNode) node.getParent();
		}
		return node.getUserObject() instanceof Folder ? ((Folder) node.getUserObject()).name : null;
	}

	/**
	 * Tells whether a folder itself (not a repository in it) is selected.
	 */
	public boolean isFolderSelected()
	{
		TreePath path = tree.getSelectionPath();
		return path != null && ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof Folder;
	}

	public void exit()
	{
		// The menu is disposed, then the window, and only then is the application asked to exit.
		menu.dispose();
		dispose();
		Application.exit();
	}

	/** A folder node's value. */
	private static final class Folder
	{
		/**
		 * Folder equality and hash use the name only, so a new Folder with the same name matches
		 * the node's value.
		 */
		private final String name;

		Folder(String name)
		{
			this.name = name;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof Folder && ((Folder) obj).name.equals(name);
		}

		@Override
		public int hashCode()
		{
			return Objects.hashCode(name);
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/** Shows folders with the folder icon and repositories with their name. */
	private static final class RepositoryRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
		{
			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			boolean folder = userObject instanceof Folder;
			// The leaf flag is replaced by the node type, so an empty folder still gets a folder
			// icon and a repository never does.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, !folder, row, hasFocus);
			if (userObject instanceof MTRepositoryHeader)
			{
				// Repositories show their name rather than their toString text.
				setText(((MTRepositoryHeader) userObject).getName());
			}
			return this;
		}
	}
}
