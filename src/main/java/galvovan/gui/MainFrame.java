package galvovan.gui;

import galvovan.Application;
import galvovan.ApplicationProperties;
import galvovan.sidebars.layersidebar.LayerSidebar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Sidebar;
import se.pelrabex.mt.osgi.ModelingFrame;
import se.pelrabex.mt.shell.binder.BinderImpl;
import se.pelrabex.mt.ui.tabs.nicetabs.NiceTabbedPaneUI;

/**
 * The main window of an open repository: the navigator of the workspace's models on the left, the binder (the tabs of
 * the open pages) in the middle, the sidebars on the right, the toolbar on top and the status bar below. The menus and
 * the toolbar's actions come from the shell (ShellActions).
 */
public class MainFrame extends JFrame implements ModelingFrame
{
	private static final String SHOW_TREE = "showTree";

	private final ModelNavigator navigator = new ModelNavigator();
	private final JPanel binderPanel = new JPanel(new BorderLayout());
	private final JTabbedPane sidebarTabs = new JTabbedPane(JTabbedPane.TOP);
	private final List<Sidebar> sidebars = new ArrayList<>();
	private final JSplitPane navigatorSplit;
	private final JToolBar toolBar = new JToolBar();
	private final StatusBar statusBar = new StatusBar();
	private BinderImpl binder;
	private int navigatorWidth = 250;
	private int selectedSidebar = -1;

	public MainFrame()
	{
		MTStore store = ExtensionFramework.getStore();
		setTitle(store.getCurrentRepository().getName() + " - " + store.getCurrentWorkspace().getName());
		// The close button goes through tryToCloseWorkspace, which may ask to save and disposes
		// the frame itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				Application.tryToCloseWorkspace();
			}
		});

		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		// A zero minimum lets the divider close the navigator completely.
		navigator.setMinimumSize(new Dimension(0, 0));
		sidebarTabs.setPreferredSize(new Dimension(260, 400));
		// The sidebar losing its tab is told so; the index is -1 until a first tab is selected.
		sidebarTabs.addChangeListener(e ->
		{
			if (selectedSidebar >= 0 && selectedSidebar < sidebars.size())
			{
				sidebars.get(selectedSidebar).focusLost();
			}
			selectedSidebar = sidebarTabs.getSelectedIndex();
		});

		JSplitPane sidebarSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, binderPanel, sidebarTabs);
		// Extra width goes to the binder; the sidebars keep theirs.
		sidebarSplit.setResizeWeight(1.0);
		sidebarSplit.setBorder(null);
		navigatorSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigator, sidebarSplit);
		navigatorSplit.setDividerLocation(navigatorWidth);
		navigatorSplit.setBorder(null);

		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(navigatorSplit, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		// Restores the saved choice; it is true on a first run.
		setNavigationBarVisible(ApplicationProperties.getBoolean(SHOW_TREE, true));
		setSize(1280, 800);
		setLocationRelativeTo(null);
	}

	/**
	 * Embeds the shell's binder and creates the sidebars, which follow it (Application.getMainFrame() must return
	 * this frame by now).
	 */
	@Override
	public void setBinder(BinderImpl binder)
	{
		if (this.binder != null)
		{
			binderPanel.remove(this.binder);
		}
		this.binder = binder;
		// The tab UI is replaced only when the binder does not use it yet.
		if (!(binder.getUI() instanceof NiceTabbedPaneUI))
		{
			binder.setUI(new NiceTabbedPaneUI());
		}
		binderPanel.add(binder, BorderLayout.CENTER);
		binderPanel.revalidate();
		// The sidebars are created with the first binder only; a later binder keeps them. The
		// layer sidebar always comes first.
		if (sidebars.isEmpty())
		{
			addSidebar(new LayerSidebar());
			for (Sidebar sidebar : ExtensionFramework.getServices(Sidebar.class))
			{
				addSidebar(sidebar);
			}
		}
	}

	/**
	 * The binder set by the shell, or null before.
	 */
	public Binder getBinder()
	{
		return binder;
	}

	public StatusBar getStatusBar()
	{
		return statusBar;
	}

	/**
	 * The toolbar at the top of the window, which the shell fills with its actions.
	 */
	public JToolBar getToolBar()
	{
		return toolBar;
	}

	public boolean isNavigationBarVisible()
	{
		return navigator.isVisible();
	}

	/**
	 * Shows or hides the navigator, and remembers the choice.
	 */
	public void setNavigationBarVisible(boolean visible)
	{
		// Returns early when the navigator and the divider already match, so nothing is saved,
		// e.g. when the frame is built with the navigator shown.
		if (visible == navigator.isVisible() && navigatorSplit.getDividerSize() > 0 == visible)
		{
			return;
		}
		if (!visible)
		{
			// The width is kept so that showing the navigator again restores it.
			navigatorWidth = navigatorSplit.getDividerLocation();
			navigatorSplit.setDividerSize(0);
		}
		else
		{
			// A new JSplitPane gives the divider size of the current look and feel.
			navigatorSplit.setDividerSize(new JSplitPane().getDividerSize());
			navigatorSplit.setDividerLocation(navigatorWidth);
		}
		navigator.setVisible(visible);
		navigatorSplit.revalidate();
		ApplicationProperties.setBoolean(SHOW_TREE, visible);
	}

	/**
	 * Disposes the sidebars and the navigator with the window.
	 */
	@Override
	public void dispose()
	{
		// The sidebars and the navigator are freed before the window itself.
		for (Sidebar sidebar : sidebars)
		{
			sidebar.dispose();
		}
		sidebars.clear();
		navigator.dispose();
		super.dispose();
	}

	private void addSidebar(Sidebar sidebar)
	{
		sidebars.add(sidebar);
		sidebarTabs.addTab(sidebar.getTitle(), sidebar.getSmallIcon(), sidebar.getContent());
	}
}
