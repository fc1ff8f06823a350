/*
 * Drives the full application against a store in a throwaway home folder, and each test reaches
 * the main window through open(). The static store and repository are made once in start() and
 * shared by every test. open() opens the repository's first workspace and the main frame only when
 * no frame is showing, so a test that closes the workspace leaves the next one to reopen it. Swing
 * work runs inside invokeAndWait, and outcomes that arrive later are polled with Gui.until, which
 * flushes the event queue before each check.
 */
package se.pelrabex.mt.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.gui.MainFrame;
import galvovan.gui.ToolPage;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InvocationEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceRegistration;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.router.StraightEdgeRouter;
import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.settings.Gui;
import se.pelrabex.mt.shell.DefaultShellActions.ActionID;
import se.pelrabex.mt.shell.binder.BinderImpl;
import se.pelrabex.mt.shell.binder.SavePagesDialog;
import se.pelrabex.mt.ui.UIWorkingGlassPane;

/**
 * The shell as Application joins it to the main window: a shell action run from the menus, the save prompt before
 * closing the repository, busy mode, and a module's service reaching an open page through ShellInjector.
 */
class ShellImplTest
{
	private static MTStore store;

	private static MTRepositoryHeader repository;

	@BeforeAll
	static void start() throws Exception
	{
		Class.forName("java.awt.event.MouseEvent"); // before any window shows: its class init can deadlock with the X toolkit's lock
		// Set before AppData and the framework start, so whatever they read from the home folder
		// comes from a new empty directory.
		System.setProperty("user.home", Files.createTempDirectory("galvovan-shell").toString());
		new AppData("test");
		ExtensionFramework.start();
		store = ExtensionFramework.getStore();
		// The one repository every test opens; open() uses its first workspace.
		repository = store.createRepository("Shell");
	}

	private static ShellImpl open() throws Exception
	{
		// Reopens only when no frame is showing, so frame and workspace carry over between tests
		// that leave them open.
		if (Application.getMainFrame() == null)
		{
			MTWorkspaceHeader workspace = store.getWorkspaces(repository).get(0);
			store.openRepository(repository, workspace);
			SwingUtilities.invokeAndWait(() -> Application.openMainFrame(repository, workspace));
		}
		return (ShellImpl) ExtensionFramework.getService(Shell.class);
	}

	@Test
	void searchActionSelectsTheSearchTabAndCloseRepositoryReturnsToTheManager() throws Exception
	{
		ShellImpl shell = open();
		MainFrame frame = Application.getMainFrame();
		// Menu, action and selection checks run in one event-thread task, so nothing else runs
		// between the search action and reading the selected tab.
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
			shell.getShellActions().getAction(ActionID.SEARCH).run();
			assertEquals("search-tab", frame.getBinder().getSelectedPage().getTag().get());
			shell.getShellActions().getAction(ActionID.TOGGLE_TREE).run();
		});
		assertFalse(frame.isNavigationBarVisible());
		SwingUtilities.invokeAndWait(() -> shell.getShellActions().getAction(ActionID.CLOSE_REPOSITORY).run());
		// Closing finishes after the action returns, so the test polls until the frame is gone
		// before checking the store and the shell's state.
		Gui.until(() -> Application.getMainFrame() == null);
		assertNull(store.getCurrentRepository());
		SwingUtilities.invokeAndWait(() -> assertEquals(Shell.ShellState.REPOSITORY_BROWSING, shell.getState()));
	}

	@Test
	void closeRepositoryAsksToSaveUnsavedPages() throws Exception
	{
		// Counts calls of the page's save task across all three rounds. It rises only in the Save
		// round, which comes last, so the expected value is 0, 0 and then 1.
		AtomicInteger saves = new AtomicInteger();
		for (String answer : new String[] { "Cancel", "Don't save", "Save" })
		{
			open();
			// A page that always reports unsaved changes forces the prompt on every close attempt.
			ToolPage unsaved = new ToolPage("unsaved", "Unsaved", new JPanel(), null)
			{
				@Override
				public boolean isSaved()
				{
					return false;
				}

				@Override
				public java.util.concurrent.Callable<Boolean> getSaveCallable()
				{
					// Counts the call and reports success, since the incremented value is always
					// above zero.
					return () -> saves.incrementAndGet() > 0;
				}
			};
			SwingUtilities.invokeAndWait(() -> ((BinderImpl) Application.getMainFrame().getBinder()).openPage(unsaved));
			// Posted without waiting, so the test thread stays free to find and answer the prompt
			// the close raises.
			SwingUtilities.invokeLater(Application::tryToCloseWorkspace);
			SavePagesDialog[] prompt = new SavePagesDialog[1];
			Gui.until(() -> {
				for (Window w : Window.getWindows())
				{
					// Keeps the last showing SavePagesDialog found, or the earlier one if none
					// shows in this pass.
					prompt[0] = w.isShowing() && w instanceof SavePagesDialog ? (SavePagesDialog) w : prompt[0];
				}
				return prompt[0] != null;
			});
			SwingUtilities.invokeAndWait(() -> Gui.button(prompt[0], answer).doClick());
			if (answer.equals("Cancel"))
			{
				// Gives a close that should not happen time to happen before checking that the
				// frame survived.
				Thread.sleep(300);
				assertNotNull(Application.getMainFrame());
				assertEquals(0, saves.get());
				// Cancel leaves the workspace open, so it is closed directly and the round ends
				// like the others.
				SwingUtilities.invokeAndWait(() -> Application.closeWorkspace(false, true, null));
			}
			Gui.until(() -> Application.getMainFrame() == null);
			assertEquals(answer.equals("Save") ? 1 : 0, saves.get());
		}
	}

	@Test
	void busyModeBlocksInputUntilReleased() throws Exception
	{
		ShellImpl shell = open();
		AtomicInteger clicks = new AtomicInteger();
		JPanel target = new JPanel();
		target.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				clicks.incrementAndGet();
			}
		});
		// Posts the click onto the system event queue, so it goes through normal dispatch instead
		// of being handed to the panel.
		Runnable click = () -> Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
		shell.setBusy(true);
		click.run();
		// An empty task after the click ensures the click has been dispatched or dropped before
		// the count is checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(shell.isBusy());
		assertEquals(0, clicks.get());
		assertTrue(Application.getMainFrame().getGlassPane() instanceof UIWorkingGlassPane
				&& Application.getMainFrame().getGlassPane().isVisible());
		shell.setBusy(false);
		click.run();
		Gui.until(() -> clicks.get() == 1);
		assertFalse(shell.isBusy());
		Gui.until(() -> !Application.getMainFrame().getGlassPane().isVisible());
	}

	@Test
	void edgeRouterRegisteredByAModuleReachesTheOpenPage() throws Exception
	{
		ShellImpl shell = open();
		MTModel header = store.getCurrentWorkspace().createModel(
				ExtensionFramework.getService(ModelExtension.class).getModelTypes().iterator().next(), "Routed", null);
		SwingUtilities.invokeAndWait(() -> shell.open(header));
		LazyModelPage[] page = new LazyModelPage[1];
		// Polls until the binder holds a page for the model and that page has built its
		// controller, keeping the page for later checks.
		Gui.until(() -> (page[0] = (LazyModelPage) Application.getMainFrame().getBinder().findPageByContent(header)) != null && page[0].getController() != null);
		EdgeRouter router = new StraightEdgeRouter();
		// Registered through the framework rather than on the page, so the router must reach the
		// already open page as a module's service would.
		ServiceRegistration<?> registration = ExtensionFramework.registerService(EdgeRouter.class.getName(), router, null);
		Gui.until(() -> page[0].getController().getEdgeRouters().contains(router));
		// Three routers in all once this one has arrived.
		assertEquals(3, page[0].getController().getEdgeRouters().size());
		registration.unregister();
		Gui.until(() -> !page[0].getController().getEdgeRouters().contains(router));
		SwingUtilities.invokeAndWait(() -> Application.closeWorkspace(false, true, null));
		Gui.until(() -> Application.getMainFrame() == null);
	}

	@Test
	void serviceRegisteredWhileTheEventThreadIsFreeReachesTheSetter() throws Exception
	{
		// True only while registerService runs, so WaitingQueue waits only for tasks posted during
		// registration.
		AtomicBoolean registering = new AtomicBoolean();
		// while the service registers, the registering thread waits until the event thread has run each task it posts
		class WaitingQueue extends EventQueue
		{
			@Override
			public void postEvent(AWTEvent event)
			{
				super.postEvent(event);
				long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
				// Spins until the event thread has dispatched the posted task, for at most ten
				// seconds. Other event kinds, and anything posted outside registration, return at
				// once.
				while (registering.get() && event instanceof InvocationEvent && !((InvocationEvent) event).isDispatched() && System.nanoTime() < end)
				{
					Thread.onSpinWait();
				}
			}

			void remove()
			{
				// pop is protected in EventQueue, so this wrapper lets the test put the previous
				// queue back.
				pop();
			}
		}
		WaitingQueue queue = new WaitingQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
		List<List<Runnable>> delivered = new CopyOnWriteArrayList<>();
		// Each new list of Runnable services the injector hands over is appended to delivered, in
		// order.
		new ShellInjector(ExtensionFramework.getContext(), null).track(Runnable.class, delivered::add);
		Runnable service = () -> { };
		registering.set(true);
		ServiceRegistration<?> registration = ExtensionFramework.registerService(Runnable.class.getName(), service, null);
		registering.set(false);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(delivered.get(delivered.size() - 1).contains(service), delivered.toString());
		registration.unregister();
		// Restores the previous queue so later tests post events without the wait.
		queue.remove();
	}
}
