/*
 * Drives the repository manager as a user would: it clicks menu items, waits for the dialog that
 * opens, types into its first text field, presses buttons, and then checks the store. All tests
 * share one manager window and one store, built once, so repositories made in one test stay for
 * the tests that follow. The menu and button clicks are queued with invokeLater, because a modal
 * dialog would block invokeAndWait. top and until then poll on the event dispatch thread for about
 * five seconds before failing.
 */
package galvovan.repository.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.gui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.DemoActivation;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.KeyboardShortcut;
import se.pelrabex.mt.settings.ApplicationSettingsDialog;

/**
 * The repository manager's menu items clicked, their dialogs answered as a user would.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RepositoryMenuTest
{
	/**
	 * Created, refreshed and shown on the event dispatch thread in start; every test clicks its
	 * menu bar.
	 */
	private static RepositoryManager manager;
	/**
	 * Used directly to prepare data and check results without going through the UI.
	 */
	private static MTStore store;

	@BeforeAll
	static void start() throws Exception
	{
		// Set before AppData is created, so AppData's folders land in the temporary home.
		System.setProperty("user.home", Files.createTempDirectory("rm-home").toString());
		new AppData(Application.getVersion());
		store = ExtensionFramework.getStore();
		// invokeAndWait makes the manager visible before the first test runs.
		SwingUtilities.invokeAndWait(() ->
		{
			manager = new RepositoryManager();
			manager.refresh();
			manager.setVisible(true);
		});
	}

	@Test
	void newRepositoryRefusesEmptyNameThenRenameAndRemove() throws Exception
	{
		// An empty name shows the message, and the next name dialog then takes R1.
		open("New repository...");
		answer("", "OK");
		message("The name must not be empty.");
		answer("R1", "OK");
		until(() -> names().contains("R1"));
		open("Rename repository...");
		answer("R2", "OK");
		until(() -> names().contains("R2") && !names().contains("R1"));
		open("Remove repositories...");
		// The confirmation needs no text, only its Remove button.
		answer(null, "Remove");
		until(() -> !names().contains("R2"));
	}

	@Test
	void newRenameAndRemoveFolder() throws Exception
	{
		// Created through the store so that the folder has a repository to hold once it exists.
		MTRepositoryHeader kept = store.createRepository("Kept");
		open("New folder...");
		answer("F1", "OK");
		until(() -> store.getFolders().contains("F1"));
		store.moveToFolder(kept, "F1");
		open("Rename folder...");
		answer("F2", "OK");
		// The rename is checked through the folder of the moved repository rather than through the
		// folder list.
		until(() -> "F2".equals(store.getFolder(kept)));
		open("Remove folder...");
		answer(null, "Remove");
		// Removing the folder must keep the repository that was in it.
		until(() -> store.getFolders().isEmpty() && names().contains("Kept"));
	}

	@Test
	void workspacesCreateRenameRemove() throws Exception
	{
		MTRepositoryHeader repository = store.createRepository("W");
		// Selected first, because the Workspaces dialog works on the selected repository.
		select(repository);
		Window dialog = open("Workspaces...");
		press(dialog, "New...");
		answer("Second", "OK");
		until(() -> workspaces(repository).contains("Second"));
		press(dialog, "Rename...");
		answer("Third", "OK");
		// A new repository starts with "Default", so renaming "Second" leaves exactly Default and
		// Third.
		until(() -> workspaces(repository).equals(List.of("Default", "Third")));
		press(dialog, "Remove");
		answer(null, "Remove");
		until(() -> workspaces(repository).equals(List.of("Default")));
		press(dialog, "Close");
	}

	@Test
	void backupRestoreAndRestoreDemo() throws Exception
	{
		MTRepositoryHeader source = store.createRepository("B");
		store.createWorkspace(source, "Extra");
		select(source);
		// The backup file goes in the temporary home.
		File file = new File(System.getProperty("user.home"), "b.sql");
		open("Backup repositories...");
		choose(file);
		message("The backup was written to " + file.getAbsolutePath() + ".");
		open("Restore repository...");
		choose(file);
		answer("Restored", "OK");
		until(() -> names().contains("Restored"));
		// names() is built from getRepositories() in the same order, so the index of "Restored"
		// picks its header. The restored copy must keep both workspaces.
		assertEquals(List.of("Default", "Extra"), workspaces(store.getRepositories().get(names().indexOf("Restored"))));
		open("Restore demo repository...");
		answer(null, "OK");
		until(() -> names().contains("Demo"));
	}

	@Test
	void adminToolStaysDisabledAndSettingsOpens() throws Exception
	{
		// The menu item is only checked for being disabled and is never clicked.
		assertTrue(!item("Admin tool...").isEnabled());
		Window dialog = open("Settings...");
		assertTrue(dialog instanceof ApplicationSettingsDialog);
		// Disposed directly on the event dispatch thread instead of through a button.
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void userGuideShowsItsDocument() throws Exception
	{
		Window window = open("User guide");
		// Polled, because the document may not be in the pane when the window first shows.
		until(() -> find(window, JEditorPane.class, p -> true).getText().contains("galvovan user guide"));
		SwingUtilities.invokeAndWait(window::dispose);
	}

	@Test
	void shortcutsListsTheKeyboardShortcuts() throws Exception
	{
		Window dialog = open("Keyboard shortcuts");
		JTable table = find(dialog, JTable.class, t -> true);
		// Only shortcuts that have a key stroke are listed. A shortcut's row is therefore its
		// position in this filtered list, which gives COPY's row below.
		List<KeyboardShortcut> listed = Arrays.stream(KeyboardShortcut.values()).filter(s -> s.getKeyStroke() != null).toList();
		assertEquals(listed.size(), table.getRowCount());
		assertEquals("Ctrl+C", table.getValueAt(listed.indexOf(KeyboardShortcut.COPY), 1));
		press(dialog, "Close");
	}

	@Test
	void supportInformationShowsFoldersAndCopiesThem() throws Exception
	{
		Window dialog = open("Support information");
		String text = find(dialog, JTextArea.class, a -> true).getText();
		assertTrue(text.contains("Version: " + Application.getVersion()) && text.contains(AppData.getInstance().getLogFolder().getPath()), text);
		SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, b -> "Copy".equals(b.getText())).doClick());
		// Copy must put exactly the shown text on the system clipboard.
		assertEquals(text, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		press(dialog, "Close");
	}

	@Test
	void licenseKeyShowsDemoLicenceAndRefusesAKey() throws Exception
	{
		Window dialog = open("License key...");
		// The label must name the demo limits taken from DemoActivation's constants.
		assertTrue(find(dialog, JLabel.class, l -> l.getText().contains("at most " + DemoActivation.SYMBOL_LIMIT + " symbols and "
			+ DemoActivation.MODEL_LIMIT + " models")) != null);
		// A made-up key that the dialog must reject.
		SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class, f -> true).setText("ABCD-1234-EFGH-5678"));
		press(dialog, "Activate");
		message("The licence key is not valid.");
		press(dialog, "Close");
	}

	@Test
	void aboutShowsTheVersion() throws Exception
	{
		Window dialog = open("About...");
		assertTrue(find(dialog, JLabel.class, l -> Application.getVersion().equals(l.getText())) != null);
		press(dialog, "Close");
	}

	/**
	 * Runs after every other test in the class, since it leaves the main window open on a
	 * workspace.
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	void openRepositoryAndWorkspacesOpenTheChosenWorkspace() throws Exception
	{
		MTRepositoryHeader repository = store.createRepository("Open me");
		store.createWorkspace(repository, "Work 2");
		select(repository);
		Window chooser = open("Open repository...");
		// Index 1 is expected to be "Work 2", the second workspace, as the wait below confirms.
		SwingUtilities.invokeAndWait(() -> find(chooser, JComboBox.class, c -> true).setSelectedIndex(1));
		press(chooser, "OK");
		until(() -> opened("Work 2"));
		Window dialog = open("Workspaces...");
		// Index 0 is expected to be the "Default" workspace.
		SwingUtilities.invokeAndWait(() -> find(dialog, JList.class, l -> true).setSelectedIndex(0));
		press(dialog, "Open");
		until(() -> opened("Default"));
	}

	private static boolean opened(String workspace)
	{
		// True only when the main window exists and the store's current workspace has the given
		// name.
		return Application.getMainFrame() != null && store.getCurrentWorkspace() != null && workspace.equals(store.getCurrentWorkspace().getName());
	}

	private static List<String> names() throws Exception
	{
		return store.getRepositories().stream().map(MTRepositoryHeader::getName).toList();
	}

	private static List<String> workspaces(MTRepositoryHeader repository) throws Exception
	{
		// Workspaces are compared by their toString names.
		return store.getWorkspaces(repository).stream().map(Object::toString).toList();
	}

	private static void select(MTRepositoryHeader repository) throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			// Refreshing first puts a repository that was just created in the store into the
			// manager's list, so it can be selected.
			manager.refresh();
			manager.selectRepository(repository.getID());
		});
	}

	private static Window open(String text) throws Exception
	{
		JMenuItem item = item(text);
		assertTrue(item != null && item.isEnabled(), text);
		// The item must exist and be enabled. invokeLater is used because the click may open a
		// modal dialog, and top then waits for that dialog.
		SwingUtilities.invokeLater(item::doClick);
		return top();
	}

	/**
	 * A null text skips typing and only presses the button.
	 */
	private static void answer(String text, String button) throws Exception
	{
		Window dialog = top();
		if (text != null)
		{
			SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class, f -> true).setText(text));
		}
		press(dialog, button);
	}

	/**
	 * Searches the menu bar and, through find's JMenu branch, the menus' popup items.
	 */
	private static JMenuItem item(String text)
	{
		return find(manager.getJMenuBar(), JMenuItem.class, i -> text.equals(i.getText()));
	}

	private static void message(String text) throws Exception
	{
		Window dialog = top();
		// The shown JOptionPane's message must equal the text, and the message is then closed with
		// OK.
		assertEquals(text, find(dialog, JOptionPane.class, p -> true).getMessage());
		press(dialog, "OK");
	}

	/**
	 * Setting the file and calling approveSelection works like picking the file and clicking the
	 * approve button.
	 */
	private static void choose(File file) throws Exception
	{
		JFileChooser chooser = find(top(), JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() ->
		{
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	private static void press(Window window, String button)
	{
		// The button is found by its exact text and clicked later, since the click may itself open
		// a modal dialog.
		AbstractButton b = find(window, AbstractButton.class, x -> button.equals(x.getText()));
		assertTrue(b != null, button);
		SwingUtilities.invokeLater(b::doClick);
	}

	private static Window showing() throws Exception
	{
		// Takes the last showing window in getWindows order other than the manager and main
		// frames, read on the event dispatch thread.
		return onEdt(() -> Arrays.stream(Window.getWindows())
			.filter(w -> w.isShowing() && !(w instanceof RepositoryManager) && !(w instanceof MainFrame)).reduce((a, b) -> b).orElse(null));
	}

	private static Window top() throws Exception
	{
		Window window = null;
		// Up to 100 tries at 50 ms, about five seconds, before failing with "no dialog".
		for (int i = 0; i < 100 && window == null; i++)
		{
			Thread.sleep(50);
			window = showing();
		}
		assertTrue(window != null, "no dialog");
		return window;
	}

	private static void until(Callable<Boolean> condition) throws Exception
	{
		// Polls about five seconds, then checks once more so that the failure message can name the
		// window that is showing.
		for (int i = 0; i < 100 && !onEdt(condition); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(onEdt(condition), "shown: " + showing());
	}

	private static <T> T onEdt(Callable<T> job) throws Exception
	{
		// The FutureTask runs the job on the event dispatch thread; get returns its result or
		// rethrows its failure wrapped in an ExecutionException.
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private static <T> T find(Container container, Class<T> type, Predicate<T> test)
	{
		// Depth-first search that returns the first match in component order, or null. A JMenu's
		// items sit in its popup, so getMenuComponents is used for menus.
		for (Component c : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents())
		{
			T found = type.isInstance(c) && test.test(type.cast(c)) ? type.cast(c)
				: c instanceof Container ? find((Container) c, type, test) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
