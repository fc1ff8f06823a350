package galvovan;

import galvovan.gui.MainFrame;
import galvovan.repository.manager.RepositoryManager;

import java.awt.Cursor;
import java.awt.Window;
import java.util.Locale;

import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.ui.Shell;

/**
 * The desktop application: its version, the platform flags, and the windows it shows (the repository manager and
 * the main window of an open repository).
 */
public final class Application
{
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	public static final boolean WINDOWS = OS_NAME.startsWith("windows");
	public static final boolean MAC_OS_X = OS_NAME.startsWith("mac os x") || OS_NAME.startsWith("darwin");

	private static final String VERSION = "1.0.0";

	private static RepositoryManager repositoryManager;
	private static MainFrame mainFrame;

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
		SwingUtilities.invokeLater(Application::showRepositoryManager);
	}

	/**
	 * Shows the repository manager window, creating it on first use.
	 */
	public static void showRepositoryManager()
	{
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
		throw new UnsupportedOperationException("issue 7: main window");
	}

	/**
	 * Opens the model in the main window.
	 */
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
		throw new UnsupportedOperationException("issue 7: close the workspace");
	}

	/**
	 * Closes the open workspace; opens the given workspace instead when it is not null.
	 */
	public static void closeWorkspace(boolean checkUnsaved, boolean showRepositoryManager, MTWorkspace switchTo)
	{
		throw new UnsupportedOperationException("issue 7: close or switch the workspace");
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
		ExtensionFramework.getStore().closeRepository();
		ExtensionFramework.stop();
		System.exit(0);
	}
}
