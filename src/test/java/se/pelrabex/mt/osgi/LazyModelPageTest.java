/*
 * Drives a model page the way the shell builds one. Each test gets a new repository holding a
 * model with tasks Alpha, Beta and Gamma at x 40, 240 and 440 (y 100, 120 by 60, so their centres
 * are at (100, 130), (300, 130) and (500, 130)), plus a flow from Alpha to Beta. Input goes in as
 * synthetic mouse and key events sent to the controller's view component on the event thread. The
 * results are then read back from the store after a short wait for the queued saves. The store,
 * shell and model extension are shared by all tests, and each test builds and disposes its own
 * page, frame and repository.
 */
package se.pelrabex.mt.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.drawable.DrawableIconFactory;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.rule.MethodSupport;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;
import se.pelrabex.extensions.type.rule.ModelingRules;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingModel;
import se.pelrabex.mt.shell.modeling.impl.snap.SnapManager;

/**
 * The model page as the shell builds it: LazyModelPage loads a model of three tasks (Alpha, Beta, Gamma; a flow from Alpha
 * to Beta), and each job is done with mouse and key events on the view's painter component, then checked in the store.
 */
class LazyModelPageTest
{
	/**
	 * The store, shell and model extension are created once and shared; the fields below are
	 * rebuilt for each test in open().
	 */
	private static MTStore store;
	private static ShellImpl shell;
	private static ModelExtension extension;
	private MTModel header;
	private LazyModelPage page;
	private JFrame frame;
	private JComponent canvas;

	@BeforeAll
	static void start() throws Exception
	{
		Class.forName("java.awt.event.MouseEvent"); // before any window shows: its class init can deadlock with the X toolkit's lock
		System.setProperty("user.home", Files.createTempDirectory("galvovan-page").toString());
		new AppData("test");
		ExtensionFramework.start();
		store = ExtensionFramework.getStore();
		extension = ExtensionFramework.getService(ModelExtension.class);
		SwingUtilities.invokeAndWait(() -> shell = new ShellImpl(false, Babel.getInstance().getLanguageBundle()));
	}

	@BeforeEach
	void open() throws Exception
	{
		MTRepositoryHeader repository = store.createRepository("Test");
		store.openRepository(repository, store.getWorkspaces(repository).get(0));
		MTWorkspace workspace = store.getCurrentWorkspace();
		// Uses the first model type the extension offers, and the first symbol type as the task
		// type for the three vertices.
		header = workspace.createModel(extension.getModelTypes().iterator().next(), "Process", null);
		MTCompleteModel model = workspace.loadModel(header);
		SymbolType task = extension.getSymbolTypes().iterator().next();
		List<MTCompleteVertex> vertices = new ArrayList<>();
		for (String title : List.of("Alpha", "Beta", "Gamma"))
		{
			// Places vertex n at x = 40 + 200 * n: Alpha at 40, Beta at 240, Gamma at 440, each
			// 120 by 60 at y 100.
			vertices.add(model.addVertex(workspace.createSymbol(task, title), task.getVariants().get(0), new Rectangle(40 + 200 * vertices.size(), 100, 120, 60)));
		}
		model.addEdge(extension.getEdgeTypes().iterator().next(), null, vertices.get(0), vertices.get(1), null);
		model.save();
		SwingUtilities.invokeAndWait(() ->
		{
			page = new LazyModelPage(header, null, shell, store, new HashMap<>(), null, null, ExtensionFramework.getService(DrawableIconFactory.class),
				ExtensionFramework.getService(RendererService.class), Babel.getInstance().getLanguageBundle());
			page.setEdgeRouters(ExtensionFramework.getServices(EdgeRouter.class));
			page.setDrawableFactories(ExtensionFramework.getServices(DrawableFactory.class));
			page.setModelExtensions(ExtensionFramework.getServices(ModelExtension.class));
			frame = new JFrame();
			frame.add(page.getComponent());
			frame.setSize(1000, 700);
			frame.setVisible(true);
			shell.setShellFrame(frame);
		});
		// Blocks the test thread until the page has finished loading; the view component is
		// fetched only after that.
		page.load().get();
		SwingUtilities.invokeAndWait(() -> canvas = page.getController().getViewComponent());
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			// The page and frame are disposed before the repository is closed, so the page is gone
			// before its store is closed.
			page.dispose();
			frame.dispose();
		});
		store.closeRepository();
	}

	private DefaultModelingController controller()
	{
		return page.getController();
	}

	/**
	 * Runs the call on the event thread and hands its result back. A checked exception is rethrown
	 * there as an IllegalStateException.
	 */
	private static <T> T edt(Callable<T> call) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				result.set(call.call());
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		return result.get();
	}

	/**
	 * Checks the condition on the event thread up to 100 times, 50 ms apart (about five seconds),
	 * then asserts it once more, so a condition that never holds fails the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception
	{
		for (int i = 0; i < 100 && !edt(condition::getAsBoolean); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(edt(condition::getAsBoolean));
	}

	private void mouse(int id, int x, int y, int modifiers) throws Exception
	{
		edt(() ->
		{
			// Sends the event straight to the canvas with button 1 and a click count of 1, so no
			// real mouse or window focus is involved.
			canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	private void click(int x, int y, int modifiers) throws Exception
	{
		// The move comes first so the view sees the pointer over the target before the press; the
		// caller's modifiers are combined with the button-down mask only for the press.
		mouse(MouseEvent.MOUSE_MOVED, x, y, 0);
		mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers);
	}

	/**
	 * Passes through the midpoint before the end point; for example, drag(300, 130, 40, 20) goes
	 * through (320, 140) to (340, 150).
	 */
	private void drag(int x, int y, int dx, int dy) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x + dx / 2, y + dy / 2, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x + dx, y + dy, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x + dx, y + dy, 0);
	}

	private void key(int code, int modifiers) throws Exception
	{
		edt(() ->
		{
			// Only press and release are sent, with no typed event, so the handlers are expected
			// to act on key codes.
			canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
			canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	/** The vertices of the model as stored, by title, once the queued saves are written. */
	private Map<String, MTCompleteVertex> stored() throws Exception
	{
		Thread.sleep(300);
		Map<String, MTCompleteVertex> result = new HashMap<>();
		for (MTCompleteVertex v : store.getCurrentWorkspace().loadModel(header).getVertices())
		{
			result.put(v.getSymbol().getTitle(), v);
		}
		return result;
	}

	/**
	 * Looks in the controller's visible vertices, not the store, and returns null when no vertex
	 * has the title.
	 */
	private MTCompleteVertex vertex(String title)
	{
		return controller().getModel().getVisibleVertices().stream().filter(v -> v.getSymbol().getTitle().equals(title)).findFirst().orElse(null);
	}

	/**
	 * Searches every window and returns the first showing component of the type, or null if there
	 * is none.
	 */
	private static <T extends Component> T find(Class<T> type)
	{
		for (Window w : Window.getWindows())
		{
			T found = find(w, type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static <T extends Component> T find(Component c, Class<T> type)
	{
		// A component is checked before its children, and hidden components are skipped even when
		// their type matches.
		if (type.isInstance(c) && c.isShowing())
		{
			return type.cast(c);
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				T found = find(child, type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private void placeTask(String title, int x, int y) throws Exception
	{
		// Key 1 followed by a click places a new task at the clicked point, and then an in-place
		// text field opens for its title.
		key(KeyEvent.VK_1, 0);
		click(x, y, 0);
		waitFor(() -> find(JTextField.class) != null);
		edt(() ->
		{
			JTextField field = find(JTextField.class);
			field.setText(title);
			// Posting the action event commits the title in the same way as pressing Enter in the
			// field.
			field.postActionEvent();
			return null;
		});
		waitFor(() -> controller().getModel().getVisibleVertices().stream().anyMatch(v -> v.getSymbol().getTitle().equals(title)));
		// Escape is pressed after the vertex shows up, so the next click does not place another
		// symbol.
		key(KeyEvent.VK_ESCAPE, 0);
	}

	@Test
	void placeSymbolWithKeyAndBubbleThenRelationBetweenTwoSymbols() throws Exception
	{
		placeTask("Delta", 300, 400);
		Rectangle delta = stored().get("Delta").getBounds();
		// The new task is centred on the click point (300, 400).
		assertEquals(new Point(300, 400), new Point((int) delta.getCenterX(), (int) delta.getCenterY()));

		// Ctrl+R starts a relation, which is then drawn from Alpha's centre to Delta's centre.
		key(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);
		click(100, 130, 0);
		click(300, 400, 0);
		waitFor(() -> vertex("Delta").getInEdges().size() == 1);
		MTCompleteEdge edge = stored().get("Delta").getInEdges().iterator().next();
		assertEquals("Alpha", edge.getFrom().getSymbol().getTitle());
	}

	@Test
	void moveAndResizeThenUndoAndRedo() throws Exception
	{
		// The first click selects Beta at its centre, and the drag that follows moves it by (40,
		// 20), from (240, 100) to (280, 120).
		click(300, 130, 0);
		drag(300, 130, 40, 20);
		assertEquals(new Rectangle(280, 120, 120, 60), stored().get("Beta").getBounds());

		// After the move, Beta's bottom-right corner is at (400, 180); pressing just inside it at
		// (398, 178) and dragging by (30, 20) makes Beta 150 by 80.
		drag(398, 178, 30, 20);
		assertEquals(new Rectangle(280, 120, 150, 80), stored().get("Beta").getBounds());

		// The two undos revert the resize and then the move, and the redo restores only the move.
		key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals(new Rectangle(240, 100, 120, 60), stored().get("Beta").getBounds());
		key(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
		assertEquals(new Rectangle(280, 120, 120, 60), stored().get("Beta").getBounds());
	}

	@Test
	void resizeSavesAndUndoesRelationToSymbolOnHiddenLayer() throws Exception
	{
		SymbolType event = new ArrayList<SymbolType>(extension.getSymbolTypes()).get(1);
		MTCompleteEdge flow = edt(() ->
		{
			DefaultModelingModel model = (DefaultModelingModel) controller().getModel();
			MTLayerType layer = store.getCurrentRepository().createLayerType(model.getModelType(), "Events");
			layer.setSymbolTypes(List.of(event));
			layer.save();
			// Start is an event on a layer that is then hidden, so the edge from Start to Beta has
			// an end the view does not show.
			model.addLayerType(layer);
			MTCompleteModel data = model.getModelData();
			MTCompleteVertex start = data.addVertex(store.getCurrentWorkspace().createSymbol(event, "Start"), event.getVariants().get(0),
				new Rectangle(300, 300, 40, 40));
			MTCompleteEdge edge = data.addEdge(extension.getEdgeTypes().iterator().next(), null, start, vertex("Beta"), null);
			data.getLayers();
			model.setVisibleLayerTypes(List.of());
			return edge;
		});
		List<Point> before = flow.getPath().getControlPoints();
		click(300, 130, 0);
		// Beta spans 240 to 360 by 100 to 160, so (358, 158) is just inside its bottom-right
		// corner, and the drag resizes Beta.
		drag(358, 158, 30, 20);
		MTCompleteEdge stored = stored().get("Start").getOutEdges().iterator().next();
		// The stored path of the edge to the hidden symbol must match its path in memory after the
		// resize, and the undo must bring back the path it had before.
		assertEquals(flow.getPath().getControlPoints(), stored.getPath().getControlPoints());
		key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals(before, flow.getPath().getControlPoints());
	}

	@Test
	void renameToExistingSymbolKeepsAppearanceAfterReload() throws Exception
	{
		edt(() ->
		{
			DefaultModelingModel model = (DefaultModelingModel) controller().getModel();
			// Beta's label is hidden and its incoming edge is titled first, so the test can check
			// that both survive the rename.
			model.setShowLabels(List.of(vertex("Beta")), false);
			return model.setEdgeTitle(vertex("Beta").getInEdges().iterator().next(), "next");
		});
		click(300, 130, 0);
		key(KeyEvent.VK_F2, 0);
		waitFor(() -> find(JTextField.class) != null);
		// invokeLater is used because the rename to an existing title brings up a dialog, which
		// the test then waits for.
		SwingUtilities.invokeLater(() ->
		{
			JTextField field = find(JTextField.class);
			find(SwingUtilities.getAncestorOfClass(JPopupMenu.class, field), JToggleButton.class).doClick();
			field.setText("Gamma");
			field.postActionEvent();
		});
		waitFor(() -> find(JDialog.class) != null);
		edt(() ->
		{
			JOptionPane pane = find(find(JDialog.class), JOptionPane.class);
			// Picks the first option of the dialog, and then waits for Beta to be replaced.
			pane.setValue(pane.getOptions()[0]);
			return null;
		});
		waitFor(() -> vertex("Beta") == null);
		Thread.sleep(300);
		// The replacement is found by Beta's old x of 240 and must now show Gamma's symbol, with
		// Beta's hidden label, a bold label font and the edge title "next" kept.
		MTCompleteVertex replacement = store.getCurrentWorkspace().loadModel(header).getVertices().stream().filter(v -> v.getBounds().x == 240)
			.findFirst().get();
		assertEquals("Gamma", replacement.getSymbol().getTitle());
		assertFalse(replacement.isShowLabel());
		assertTrue(replacement.getLabelFont().isBold());
		assertEquals("next", replacement.getInEdges().iterator().next().getTitle());
	}

	@Test
	void clickOnRelationSelectsOnlyIt() throws Exception
	{
		click(300, 130, 0);
		// (200, 130) lies on the flow, between Alpha's right side at 160 and Beta's left side at
		// 240 at the height of both centres, so this click must leave only the edge selected.
		click(200, 130, 0);
		Selection selection = edt(() -> controller().getSelectionModel().getCurrentSelection());
		assertTrue(selection.getVertices().isEmpty() && selection.getEdges().size() == 1);
	}

	@Test
	void deleteThenUndoPutsSymbolAndRelationBack() throws Exception
	{
		click(300, 130, 0);
		// Deleting Beta removes it from the store, and the undo must bring back both Beta and its
		// incoming edge from Alpha.
		key(KeyEvent.VK_DELETE, 0);
		assertNull(stored().get("Beta"));
		key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertEquals("Alpha", stored().get("Beta").getInEdges().iterator().next().getFrom().getSymbol().getTitle());
	}

	@Test
	void copyAndPasteAndPasteAsCopy() throws Exception
	{
		click(100, 130, 0);
		key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		// A plain paste reuses Alpha's symbol, while Shift+Ctrl+V makes a new symbol; the IDs are
		// collected in a list because a map keyed by title would merge the three Alphas.
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		List<Long> alphas = new ArrayList<>();
		Thread.sleep(300);
		for (MTCompleteVertex v : store.getCurrentWorkspace().loadModel(header).getVertices())
		{
			if (v.getSymbol().getTitle().equals("Alpha"))
			{
				alphas.add(v.getSymbol().getID());
			}
		}
		assertEquals(3, alphas.size());
		// Relies on the store returning the vertices in order: the original, the pasted vertex and
		// then the copy.
		assertEquals(alphas.get(0), alphas.get(1));
		assertNotEquals(alphas.get(0), alphas.get(2));
	}

	@Test
	void renameWithBubbleThenUndo() throws Exception
	{
		click(500, 130, 0);
		key(KeyEvent.VK_F2, 0);
		waitFor(() -> find(JTextField.class) != null);
		edt(() ->
		{
			JTextField field = find(JTextField.class);
			field.setText("Omega");
			field.postActionEvent();
			return null;
		});
		assertTrue(stored().containsKey("Omega"));
		// The undo must bring back the title Gamma in the store.
		key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
		assertTrue(stored().containsKey("Gamma"));
	}

	@Test
	void zoomAndSnapToGrid() throws Exception
	{
		key(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK);
		assertTrue(edt(() -> controller().getZoom()) > 100);
		// Ctrl+0 resets the zoom to exactly 100 after Ctrl+plus raised it.
		key(KeyEvent.VK_0, InputEvent.CTRL_DOWN_MASK);
		assertEquals(100, (int) edt(() -> controller().getZoom()));

		key(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
		assertTrue(Grid.instance().isOn());
		click(100, 130, 0);
		// With the grid on, dragging Alpha by the uneven offset (13, 17) must still leave both
		// stored coordinates on a multiple of the grid size.
		drag(100, 130, 13, 17);
		Rectangle alpha = stored().get("Alpha").getBounds();
		assertEquals(0, alpha.x % Grid.instance().getSize());
		assertEquals(0, alpha.y % Grid.instance().getSize());
		// Grid.instance() is shared by all tests, so the grid is switched off again here.
		key(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);
	}

	@Test
	void editMarksPageUnsavedUntilStoredAndReloadReadsTheStore() throws Exception
	{
		List<Boolean> states = new ArrayList<>();
		page.addChangeListener(e -> states.add(page.isSaved()));
		click(500, 130, 0);
		// Shift+Right moves Gamma so that it is stored at x 450, up from 440; the page must report
		// unsaved and then saved, with no pending save callable left.
		key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
		waitFor(() -> states.equals(List.of(false, true)));
		assertNull(edt(() -> page.getSaveCallable()));
		// F5 reloads the page from the store, so the x of 450 read afterwards comes from storage.
		key(KeyEvent.VK_F5, 0);
		assertEquals(450, vertex("Gamma").getBounds().x);
	}

	@Test
	void demoLimitRefusesSymbol() throws Exception
	{
		Activation activation = ExtensionFramework.getService(Activation.class);
		SymbolType task = extension.getSymbolTypes().iterator().next();
		// Fills the repository with symbols up to the demo limit, so placing one more has to be
		// refused.
		while (store.getCurrentRepository().findSymbolCount() < activation.getSymbolLimits())
		{
			store.getCurrentWorkspace().createSymbol(task, "Filler");
		}
		int before = edt(() -> controller().getModel().getVisibleVertices().size());
		key(KeyEvent.VK_1, 0);
		mouse(MouseEvent.MOUSE_MOVED, 300, 400, 0);
		// The press and release are posted with invokeLater because the refusal opens a dialog;
		// the test thread stays free to wait for that dialog and dispose of it.
		SwingUtilities.invokeLater(() ->
		{
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 300, 400, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 400, 1, false, MouseEvent.BUTTON1));
		});
		waitFor(() -> find(JDialog.class) != null);
		edt(() ->
		{
			find(JDialog.class).dispose();
			return null;
		});
		assertEquals(before, (int) edt(() -> controller().getModel().getVisibleVertices().size()));
		// A refused placement must not store a vertex with an empty title.
		assertFalse(stored().containsKey(""));
	}

	@Test
	void snapIntoGapWhereRuleRefusesTheRelationStillRecordsTheMove() throws Exception
	{
		SymbolType task = extension.getSymbolTypes().iterator().next();
		EdgeType flow = extension.getEdgeTypes().iterator().next();
		MethodSupport.Output output = new MethodSupport.Output()
		{
			public SymbolType getTargetSymbolType() { return task; }
			public EdgeType getEdgeType() { return flow; }
			public boolean isReverse() { return false; }
		};
		ModelingLookAndFeel laf = new ModelingLookAndFeel()
		{
			public boolean applyTo(ModelType type) { return true; }
			public int getPriority() { return 0; }
			// For any source and direction, the method support offers a task connected by a flow,
			// which gives the snap logic a relation to suggest.
			public MethodSupport getMethodSupport(MTCompleteModel model) { return (source, direction) -> List.of(output); }
		};
		ModelingRules refuse = new ModelingRules()
		{
			public boolean applyTo(ModelType type) { return true; }
			// Every relation is refused, so a snap may move a vertex but must not add an edge.
			public Result acceptRelation(ModelType type, EdgeType edgeType) { return Result.fail("No relations"); }
			public Result acceptMakingCopiesOf(MTCompleteModel model, List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges) { return Result.ok(); }
		};
		// The snap manager belongs to the shared shell, so the finally block resets its look and
		// feels for the other tests.
		shell.getSnapManager().setLafs(List.of(laf));
		try
		{
			edt(() ->
			{
				page.setModelingLookAndFeels(List.of(laf));
				page.setModelingRules(List.of(refuse));
				return null;
			});
			click(500, 130, 0);
			// The drag would put Gamma at x 402 (440 - 38), and the stored x of 400 shows it
			// snapped.
			drag(500, 130, -38, 3);
			Map<String, MTCompleteVertex> moved = stored();
			assertEquals(new Rectangle(400, 100, 120, 60), moved.get("Gamma").getBounds());
			assertTrue(moved.get("Gamma").getInEdges().isEmpty());
			// The undo must move Gamma back to 440, so the snapped move was recorded even though
			// the relation was refused.
			key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
			assertEquals(new Rectangle(440, 100, 120, 60), stored().get("Gamma").getBounds());
		}
		finally
		{
			shell.getSnapManager().setLafs(null);
		}
	}

	@Test
	void snapStateOfAClosedModelIsCollected() throws Exception
	{
		// Uses its own snap manager, so no other test keeps snap state for this model.
		SnapManager snaps = new SnapManager();
		MTCompleteModel model = store.getCurrentWorkspace().loadModel(header);
		snaps.getSnap(model).reset(new Rectangle(0, 0, 10, 10));
		WeakReference<MTCompleteModel> closed = new WeakReference<>(model);
		// Reassigning the variable drops the test's only reference to the first model; the second
		// model also gets snap state.
		model = store.getCurrentWorkspace().loadModel(store.getCurrentWorkspace().createModel(extension.getModelTypes().iterator().next(), "Other", null));
		snaps.getSnap(model).reset(new Rectangle(0, 0, 10, 10));
		// Runs garbage collection up to 50 times, 20 ms apart, until the weak reference is
		// cleared; the assertion then requires that the snap manager does not keep the first model
		// reachable.
		for (int i = 0; i < 50 && closed.get() != null; i++)
		{
			System.gc();
			Thread.sleep(20);
		}
		assertNull(closed.get());
	}
}
