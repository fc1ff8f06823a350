/*
 * Tests the local store against a fresh temporary home folder. A single store is fetched once and
 * shared by all tests, and each test opens its own repository and closes it afterwards. The tests
 * cover saving and reopening a model with vertices, an edge and layers, refusing a restore that
 * exceeds the demo limits, the locked symbol in the demo repository, the SQL editor dialog, and
 * the model and symbol limits when creating objects.
 */
package se.pelrabex.extensions.store.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTLayer;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.ui.SQLEditor;
import se.pelrabex.mt.settings.Gui;
import se.pelrabex.mt.shell.modeling.impl.LockedSymbolEditor;

/**
 * The local store as the program uses it: repositories kept between openings, layers, the demo repository, the SQL editor
 * and the demo limits, also on restore.
 */
class LocalStoreTest
{
	/**
	 * Shared by every test and fetched only after the home folder is redirected, so each
	 * repository it creates lives under the temporary directory.
	 */
	private static MTStore store;
	/**
	 * The model type used for all models these tests create.
	 */
	private static ModelType process;

	@BeforeAll
	static void home() throws Exception
	{
		// Runs before AppData and the store are created, so the store starts out in an empty
		// temporary folder; the restore test also reads this property to place its backup file.
		System.setProperty("user.home", Files.createTempDirectory("galvovan-store").toString());
		new AppData("test");
		store = ExtensionFramework.getStore();
		process = Types.modelType("standin.process");
	}

	@AfterEach
	void close()
	{
		// Every test opens a repository, so closing it here lets the next test open another one.
		store.closeRepository();
	}

	/**
	 * Loads each model of the current workspace in full and maps its title to its vertex count;
	 * the TreeMap keeps titles sorted, and a repeated title keeps only the last model's count.
	 */
	private static Map<String, Integer> models() throws MTAccessException
	{
		Map<String, Integer> result = new TreeMap<>();
		MTWorkspace ws = store.getCurrentWorkspace();
		for (MTDataObject m : ws.createQuery().models().selectAll().execute())
		{
			result.put(((MTModelHeader) m).getTitle(), ws.loadModel((MTModelHeader) m).getVertices().size());
		}
		return result;
	}

	@Test
	void modelWithSymbolsEdgesAndLayersIsFoundAfterReopening() throws Exception
	{
		// Uses a second, named workspace so the reopen step can check that the store reopens that
		// workspace rather than a default one.
		MTRepositoryHeader repo = store.createRepository("Sales");
		MTWorkspaceHeader second = store.createWorkspace(repo, "Second");
		store.openRepository(repo, second);
		MTWorkspace ws = store.getCurrentWorkspace();
		MTCompleteModel model = ws.loadModel(ws.createModel(process, "Order", null));
		MTCompleteVertex start = model.addVertex(ws.createSymbol(Types.symbolType("standin.event"), "Received"), null, new Rectangle(10, 10, 40, 40));
		MTCompleteVertex check = model.addVertex(ws.createSymbol(Types.symbolType("standin.task"), "Check"), null, new Rectangle(200, 0, 120, 60));
		List<Point> points = List.of(new Point(50, 30), new Point(120, 90), new Point(200, 30));
		MTCompleteEdge edge = model.addEdge(Types.edgeType("standin.flow"), null, start, check, points);
		edge.setTitle(null, "next");
		// Moved after the edge was added, so the reload must return the moved bounds (220, 20,
		// 120, 60), not the ones given to addVertex.
		check.setBounds(new Rectangle(220, 20, 120, 60));
		model.save();
		MTRepository repository = store.getCurrentRepository();
		// Events gets z-order 1 and is hidden, and Tasks gets z-order 0; the expected layer list
		// below is Tasks, then Events marked hidden, then the layer with no type.
		MTLayerType events = repository.createLayerType(process, "Events");
		MTLayerType tasks = repository.createLayerType(process, "Tasks");
		events.setZOrder(1);
		events.setVisible(false);
		events.save();
		tasks.setZOrder(0);
		tasks.save();
		// Closing and reopening makes every later check read from storage rather than from objects
		// held in memory.
		store.closeRepository();

		assertTrue(store.getRepositories().stream().anyMatch(r -> r.getName().equals("Sales")));
		store.openRepository(repo, second);
		assertEquals("Second", store.getCurrentWorkspace().getName());
		// Exactly one model, Order, with the two vertices added above.
		assertEquals(Map.of("Order", 2), models());
		MTCompleteModel again = store.getCurrentWorkspace().loadModel((MTModelHeader) store.getCurrentWorkspace().createQuery().models()
			.selectAll().execute().get(0));
		Map<String, Rectangle> bounds = again.getVertices().stream().collect(Collectors.toMap(v -> v.getSymbol().getTitle(), MTCompleteVertex::getBounds));
		assertEquals(Map.of("Received", new Rectangle(10, 10, 40, 40), "Check", new Rectangle(220, 20, 120, 60)), bounds);
		MTCompleteEdge e = again.getEdges().iterator().next();
		assertEquals("Received", e.getFrom().getSymbol().getTitle());
		assertEquals("Check", e.getTo().getSymbol().getTitle());
		assertEquals(points, e.getPath().getControlPoints());
		assertEquals("next", e.getTitle(null));
		List<String> layers = new ArrayList<>();
		for (MTLayer l : again.getLayers())
		{
			// A layer without a layer type is written as an empty string, and a hidden type gets "
			// hidden" appended to its title.
			layers.add(l.getLayerType() == null ? "" : l.getLayerType().getTitle() + (l.getLayerType().isVisible() ? "" : " hidden"));
		}
		assertEquals(List.of("Tasks", "Events hidden", ""), layers);
	}

	@Test
	void restorePastTheDemoLimitsIsRefusedAndLeavesNoRepository() throws Exception
	{
		MTRepositoryHeader full = store.restoreDemoRepository("Full");
		store.openRepository(full, null);
		// Copies every existing model row, doubling the model count, so the backup taken next
		// holds more models than the demo limit allows.
		store.getConnection().createStatement().execute("INSERT INTO model (workspace_id, type_id) SELECT workspace_id, type_id FROM model");
		store.closeRepository();
		File backup = new File(System.getProperty("user.home"), "full.sql");
		store.backupRepository(full, backup);
		// The file count in the repositories folder is taken before the restore, so the check
		// below catches any file a refused restore leaves behind.
		int files = LocalStore.getRepositoriesFolder().list().length;
		MTAccessException refused = assertThrows(MTAccessException.class, () -> store.restoreRepository(backup, "Too many"));
		assertEquals("The demo licence allows at most 5 models.", refused.getMessage());
		assertTrue(store.getRepositories().stream().noneMatch(r -> r.getName().equals("Too many")));
		assertEquals(files, LocalStore.getRepositoriesFolder().list().length);
	}

	@Test
	void demoRepositoryOffersUnlockAndEditApprovedForItsLockedSymbol() throws Exception
	{
		store.openRepository(store.restoreDemoRepository("Approved"), null);
		MTWorkspace ws = store.getCurrentWorkspace();
		// The demo repository is expected to hold a revision-locked symbol with ID 7.
		MTCompleteSymbol locked = ws.loadSymbol(7);
		assertTrue(locked.isRevisionLocked());
		// The no-op callback is enough here, because the test only looks for the two buttons and
		// clicks neither of them.
		LockedSymbolEditor editor = new LockedSymbolEditor(locked, ws.createRevisionOperation(locked), () -> { });
		assertTrue(Gui.button(editor, "Unlock") != null && Gui.button(editor, "Edit approved") != null);
	}

	@Test
	void sqlEditorShowsRowsAndTheDatabaseMessageAndUndoesAStatementPastTheLimits() throws Exception
	{
		store.openRepository(store.createRepository("Sql"), null);
		// The dialog is shown on the event thread and then found among all windows by its title.
		SwingUtilities.invokeAndWait(() -> ExtensionFramework.getService(SQLEditor.class).show(null, false));
		Window editor = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && ((JDialog) w).getTitle().equals("SQL editor")).findFirst().get();
		List<Component> parts = components(editor, new ArrayList<>());
		// Relies on component order: the first text area found is taken as the SQL input, and the
		// next different one as the message area.
		JTextArea sql = (JTextArea) parts.stream().filter(c -> c instanceof JTextArea).findFirst().get();
		JTextArea message = (JTextArea) parts.stream().filter(c -> c instanceof JTextArea && c != sql).findFirst().get();
		JButton run = (JButton) parts.stream().filter(c -> c instanceof JButton && "Run".equals(((JButton) c).getText())).findFirst().get();
		String[] text = new String[3];
		// All three runs happen in a single event-thread task, so each message is read right after
		// its own click and before the next statement replaces it.
		SwingUtilities.invokeAndWait(() ->
		{
			sql.setText("SELECT name FROM workspace");
			run.doClick();
			text[0] = message.getText();
			sql.setText("SELEC name FROM workspace");
			run.doClick();
			text[1] = message.getText();
			// SYSTEM_RANGE(1, 6) yields six rows, so this one statement tries to add six models at
			// once; the final count of 0 shows the whole statement was undone, not just the rows
			// over the limit.
			sql.setText("INSERT INTO model (workspace_id, type_id) SELECT 1, 'standin.process' FROM SYSTEM_RANGE(1, 6)");
			run.doClick();
			text[2] = message.getText();
			editor.dispose();
		});
		assertEquals("1 rows", text[0]);
		assertTrue(text[1].startsWith("Syntax error in SQL statement"), text[1]);
		assertEquals("The demo licence allows at most 5 models.", text[2]);
		assertEquals(0, store.getCurrentRepository().findModelCount());
	}

	/**
	 * Walks the component tree depth first. Each child is added before its own children, and every
	 * result goes into the list the caller passed in, which is also returned.
	 */
	private static List<Component> components(Container parent, List<Component> found)
	{
		for (Component c : parent.getComponents())
		{
			found.add(c);
			if (c instanceof Container)
			{
				components((Container) c, found);
			}
		}
		return found;
	}

	@Test
	void demoLimitsRefuseOneModelAndOneSymbolTooMany() throws Exception
	{
		Activation licence = ExtensionFramework.getService(Activation.class);
		assertTrue(licence.isDemoLicense());
		// With a demo licence in place, activation is expected to fail for any key.
		assertFalse(licence.activate("any key"));
		store.openRepository(store.restoreDemoRepository("Limits"), null);
		MTRepository repository = store.getCurrentRepository();
		MTWorkspace ws = store.getCurrentWorkspace();
		// Creates models until the count reaches the limit, so the next creation is the first one
		// over it.
		while (repository.findModelCount() < licence.getModelLimits())
		{
			ws.createModel(process, "More", null);
		}
		assertThrows(MTAccessException.class, () -> ws.createModel(process, "One too many", null));
		while (repository.findSymbolCount() < licence.getSymbolLimits())
		{
			ws.createSymbol(Types.symbolType("standin.task"), "More");
		}
		assertThrows(MTAccessException.class, () -> ws.createSymbol(Types.symbolType("standin.task"), "One too many"));
		// The counts must still equal the limits, so each refused creation left nothing behind.
		assertEquals(licence.getModelLimits(), repository.findModelCount());
		assertEquals(licence.getSymbolLimits(), repository.findSymbolCount());
	}
}
