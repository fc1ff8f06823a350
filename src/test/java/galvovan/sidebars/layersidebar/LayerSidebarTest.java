/*
 * Builds, in a temporary home, a repository "Layers" with one model. The model holds the symbol
 * Alpha on a "Tasks" layer type and Start on an "Events" layer type, and is then opened in the
 * main window. The tests share that model page, the store and the sidebar's table, found by its
 * LayerModel, so their changes carry over. They toggle visibility with synthetic mouse events on
 * the eye column, refresh a new sidebar while no model page is selected, and move a layer down.
 * Each result is checked in the page's visible vertices and in the stored layer types.
 */
package galvovan.sidebars.layersidebar;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.AppData;
import galvovan.Application;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.*;
import se.pelrabex.extensions.type.*;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.osgi.LazyModelPage;
import se.pelrabex.mt.settings.Gui;

/**
 * The main window's layer sidebar on a model of a task (Alpha, layer "Tasks") and an event (Start, layer "Events").
 */
class LayerSidebarTest
{
	private static MTStore store;
	private static ModelType type;
	private static LazyModelPage page;
	private static JTable table;

	@BeforeAll
	static void start() throws Exception
	{
		Class.forName("java.awt.event.MouseEvent"); // before any window shows: its class init can deadlock with the X toolkit's lock
		System.setProperty("user.home", Files.createTempDirectory("galvovan-layers").toString());
		new AppData("test");
		ExtensionFramework.start();
		store = ExtensionFramework.getStore();
		MTRepositoryHeader repository = store.createRepository("Layers");
		// A new repository is opened on its first workspace.
		MTWorkspaceHeader workspace = store.getWorkspaces(repository).get(0);
		store.openRepository(repository, workspace);
		ModelExtension extension = ExtensionFramework.getService(ModelExtension.class);
		// The model uses the first model type the extension offers.
		type = extension.getModelTypes().iterator().next();
		MTModel header = store.getCurrentWorkspace().createModel(type, "Layered", null);
		MTCompleteModel model = store.getCurrentWorkspace().loadModel(header);
		for (String title : List.of("Tasks", "Events"))
		{
			// Picks the first symbol type whose ID contains the title's first four letters in
			// lower case: "task" for Tasks, "even" for Events. get() throws if there is none.
			SymbolType symbolType = extension.getSymbolTypes().stream().filter(t -> t.getID().contains(title.substring(0, 4).toLowerCase())).findFirst().get();
			// Each layer type allows only the one symbol type chosen for it.
			MTLayerType layer = store.getCurrentRepository().createLayerType(type, title);
			layer.setSymbolTypes(List.of(symbolType));
			layer.save();
			// x is 40 + 200 × the vertices so far: Alpha at 40 and Start at 240, each 120 by 60 at
			// y 100.
			model.addVertex(store.getCurrentWorkspace().createSymbol(symbolType, title.equals("Tasks") ? "Alpha" : "Start"), symbolType.getVariants().get(0),
				new Rectangle(40 + 200 * model.getVertices().size(), 100, 120, 60));
		}
		model.save();
		SwingUtilities.invokeAndWait(() -> Application.openMainFrame(repository, workspace));
		SwingUtilities.invokeAndWait(() -> ExtensionFramework.getService(Shell.class).open(header));
		// Waits until the selected page is a LazyModelPage whose controller is set.
		Gui.until(() -> Application.getMainFrame().getBinder().getSelectedPage() instanceof LazyModelPage
			&& ((LazyModelPage) Application.getMainFrame().getBinder().getSelectedPage()).getController() != null);
		page = (LazyModelPage) Application.getMainFrame().getBinder().getSelectedPage();
		table = Gui.find(Application.getMainFrame(), JTable.class, t -> t.getModel() instanceof LayerModel);
		// Waits for three rows, one more than the two layer types created here.
		Gui.until(() -> table.getRowCount() == 3);
	}

	private static List<String> titles(List<MTLayerType> types)
	{
		// Appends " hidden" to layers that are not visible, for example "Events hidden".
		return types.stream().map(t -> t.getTitle() + (t.isVisible() ? "" : " hidden")).collect(Collectors.toList());
	}

	private static List<String> stored() throws Exception
	{
		// Waits a fixed 300 ms before reading the stored layer types, so that changes made through
		// the sidebar can be seen.
		Thread.sleep(300);
		return titles(store.getCurrentRepository().getLayerTypes(type));
	}

	private static int eventsRow()
	{
		// Column 1 holds the layer type. This is checked on each call because the tests reorder
		// the rows; any title other than Events puts Events on row 1.
		return ((MTLayerType) table.getValueAt(0, 1)).getTitle().equals("Events") ? 0 : 1;
	}

	private static void clickEye(int row) throws Exception
	{
		// Sends press, release and click at the centre of the row's column-0 cell, with the button
		// mask only on the press, then waits until the table stops editing.
		Rectangle cell = table.getCellRect(row, 0, true);
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
		{
			SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, id, 0, id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
				(int) cell.getCenterX(), (int) cell.getCenterY(), 1, false, MouseEvent.BUTTON1)));
		}
		Gui.until(() -> !table.isEditing());
	}

	private static boolean shows(String title)
	{
		// Checks the page's visible vertices by symbol title.
		return page.getController().getModel().getVisibleVertices().stream().anyMatch(v -> v.getSymbol().getTitle().equals(title));
	}

	@Test
	void layerHiddenInSidebarHidesItsSymbolsAndStaysHiddenAfterReload() throws Exception
	{
		assertTrue(shows("Start"));
		clickEye(eventsRow());
		// The first click leaves the eye at TRULSE, and only the second one reaches FALSE and
		// hides Start.
		assertEquals(TriBoolean.TRULSE, table.getValueAt(eventsRow(), 0));
		clickEye(eventsRow());
		assertEquals(TriBoolean.FALSE, table.getValueAt(eventsRow(), 0));
		assertFalse(shows("Start"));
		// Start still being hidden after the reload shows that the hidden state came from saved
		// data.
		SwingUtilities.invokeAndWait(() -> page.getController().reload());
		assertFalse(shows("Start"));
		assertTrue(shows("Alpha"));
		assertTrue(stored().contains("Events hidden"));
	}

	@Test
	void refreshWithNoModelPageSelectedShowsAllLayersOfTheOpenModels() throws Exception
	{
		JTabbedPane binder = (JTabbedPane) Application.getMainFrame().getBinder();
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				// Selects tab 0 so that the model page is no longer the selected page.
				binder.setSelectedIndex(0);
				// Empties the page's visible layer types, so the later assertions show that the
				// refresh restored them.
				page.onActivate(model -> model.setVisibleLayerTypes(List.of()));
				// a layer sidebar as the main window makes it, its Refresh clicked before a model page is selected
				LayerSidebar sidebar = new LayerSidebar();
				Gui.find(sidebar, AbstractButton.class, b -> "Refresh".equals(b.getToolTipText())).doClick();
				// The new sidebar's table stays empty, since no model page is selected.
				assertEquals(0, Gui.find(sidebar, JTable.class, t -> true).getRowCount());
			});
			assertTrue(shows("Start"));
			assertTrue(shows("Alpha"));
		}
		finally
		{
			// Reselects the model page in finally so the later tests find it selected.
			SwingUtilities.invokeAndWait(() -> binder.setSelectedComponent(page.getComponent()));
		}
	}

	@Test
	void twoLayersReorderedKeepTheirOrderAfterReload() throws Exception
	{
		List<String> before = stored();
		SwingUtilities.invokeAndWait(() ->
		{
			// Selecting row 0 and clicking Move layer down should swap the two layer types.
			table.setRowSelectionInterval(0, 0);
			Gui.find(Application.getMainFrame(), AbstractButton.class, b -> "Move layer down".equals(b.getToolTipText())).doClick();
		});
		List<String> after = stored();
		assertEquals(List.of(before.get(1), before.get(0)), after);
		// The page's model must list the layer types in the stored order.
		assertEquals(after, titles(page.getController().getModel().getLayerTypes()));
	}
}
