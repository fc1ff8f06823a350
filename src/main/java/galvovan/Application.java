package galvovan;

import galvovan.gui.MainFrame;
import galvovan.gui.ToolPage;
import galvovan.language.Babel;
import galvovan.persistence.TimeTrackerDialog;
import galvovan.repository.manager.RepositoryManager;
import galvovan.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.Window;
import java.util.Locale;

import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.gui.Margin;
import se.pelrabex.mt.osgi.ShellImpl;
import se.pelrabex.mt.shell.binder.BinderImpl;

/**
 * The desktop application: its version, the platform flags, and the windows it shows (the repository manager and
 * the main window of an open repository).
 */
public final class Application
{
	/**
	 * Locale.ROOT keeps the lowercasing independent of the default locale; without os.name the
	 * name is empty and both flags are false.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	public static final boolean WINDOWS = OS_NAME.startsWith("windows");
	public static final boolean MAC_OS_X = OS_NAME.startsWith("mac os x") || OS_NAME.startsWith("darwin");

	private static final String VERSION = "1.0.0";

	private static RepositoryManager repositoryManager;
	private static MainFrame mainFrame;
	private static ShellImpl shell;

	private Application()
	{
	}

	public static String getVersion()
	{
		return VERSION;
	}

	/**
	 * Starts the extension framework, then shows the repository manager on the event dispatch thread.
	 */
	public static void runGUI()
	{
		ExtensionFramework.start();
		// Uncaught exceptions on any thread are shown to the user from here on.
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> ExceptionHandler.show(ex));
		// The window is built on the event dispatch thread.
		SwingUtilities.invokeLater(Application::showRepositoryManager);
	}

	/**
	 * Shows the repository manager window, creating it on first use.
	 */
	public static void showRepositoryManager()
	{
		// The manager is made once and reused; each showing refreshes its contents.
		if (repositoryManager == null)
		{
			repositoryManager = new RepositoryManager();
		}
		repositoryManager.refresh();
		repositoryManager.setVisible(true);
		repositoryManager.toFront();
	}

	/**
	 * Returns the main window of the open repository, or null when none is shown.
	 */
	public static MainFrame getMainFrame()
	{
		return mainFrame;
	}

	/**
	 * Shows the main window for the repository and workspace just opened in the store.
	 */
	public static void openMainFrame(MTRepositoryHeader repository, MTWorkspaceHeader workspace)
	{
		// The shell and the time tracker are set up once, on the first opened repository, and
		// shared by all later main frames.
		if (shell == null)
		{
			shell = new ShellImpl(false, Babel.getInstance().getLanguageBundle());
			TimeTrackerDialog.track(ExtensionFramework.getService(Binder.class));
		}
		MainFrame frame = new MainFrame();
		// Set before the shell setup, because MainFrame.setBinder, called from it, relies on
		// getMainFrame returning this frame.
		mainFrame = frame;
		try
		{
			shell.setShellFrame(frame);
			shell.initModeling(frame);
			// The second flag is true when the repository has fewer than two workspaces.
			shell.setupMenuBar(true, ExtensionFramework.getStore().getWorkspaces(repository).size() < 2);
			shell.setGrid(Grid.instance());
			shell.setMargin(new Margin(786, 539, 842, 595));
			BinderImpl binder = (BinderImpl) frame.getBinder();
			binder.openAttachedPage(ToolPage.startPage(), 0);
			binder.openAttachedPage(ToolPage.searchPage(), 1);
			binder.setSelectedIndex(0);
		}
		catch (Exception ex)
		{
			frame.dispose();
			mainFrame = null;
			shell.setShellFrame(repositoryManager);
			throw ex instanceof RuntimeException ? (RuntimeException) ex : new IllegalStateException(ex);
		}
		// The frame is shown, and the manager hidden, only after the whole setup succeeded.
		frame.setVisible(true);
		if (repositoryManager != null)
		{
			repositoryManager.setVisible(false);
		}
	}

	public static void open(MTModelHeader model)
	{
		Shell shell = ExtensionFramework.getService(Shell.class);
		if (shell == null)
		{
			throw new IllegalStateException("No shell service");
		}
		shell.open(model);
	}

	/**
	 * Closes the open workspace after asking to save changes, and returns to the repository manager.
	 */
	public static void tryToCloseWorkspace()
	{
		closeWorkspace(true, true, null);
	}

	/**
	 * Closes the open workspace (after asking to save changes when checkUnsaved); opens the given workspace of the same
	 * repository instead when it is not null.
	 */
	public static void closeWorkspace(boolean checkUnsaved, boolean showRepositoryManager, MTWorkspaceHeader switchTo)
	{
		if (mainFrame == null)
		{
			return;
		}
		String action = Babel.getInstance().getLanguageBundle()
				.getString(switchTo == null ? "Application.closingRepository" : "Application.switchingWorkspace");
		// The closing steps run as the callback of closeAllPages, only once the pages have closed.
		Runnable close = () -> ((BinderImpl) mainFrame.getBinder()).closeAllPages(false, () ->
		{
			MTStore store = ExtensionFramework.getStore();
			// Read before closeRepository, so the same repository can be reopened with another
			// workspace.
			MTRepositoryHeader repository = store.getCurrentRepository();
			mainFrame.dispose();
			mainFrame = null;
			shell.setShellFrame(repositoryManager);
			store.closeRepository();
			try
			{
				if (switchTo != null)
				{
					store.openRepository(repository, switchTo);
					openMainFrame(repository, switchTo);
					return;
				}
			}
			catch (Exception ex)
			{
				// A failed switch closes the store again and falls through to the manager.
				store.closeRepository();
				ExceptionHandler.show(ex);
			}
			// After a failed switch the manager is shown even when showRepositoryManager is false.
			if (showRepositoryManager || switchTo != null)
			{
				showRepositoryManager();
			}
		}, true, true);
		if (checkUnsaved)
		{
			shell.runWithCheckForUnsavedChanges(action, close);
		}
		else
		{
			close.run();
		}
	}

	public static void displayWaitCursor()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void hideWaitCursor()
	{
		setCursor(Cursor.getDefaultCursor());
	}

	private static void setCursor(Cursor cursor)
	{
		// The main frame takes the cursor when open, else the manager; with neither nothing
		// happens.
		Window window = mainFrame != null ? mainFrame : repositoryManager;
		if (window != null)
		{
			window.setCursor(cursor);
		}
	}

	/**
	 * Closes the open repository, stops the extension framework and ends the program.
	 */
	public static void exit()
	{
		// The repository is closed before the framework stops.
		ExtensionFramework.getStore().closeRepository();
		ExtensionFramework.stop();
		System.exit(0);
	}
}
