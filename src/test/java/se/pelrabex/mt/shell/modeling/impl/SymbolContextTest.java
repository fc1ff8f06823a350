/*
 * Before each test, sets up a new repository with a model of three symbols laid side by side, plus
 * a second model that shares Beta and is then approved. The first model is shown as a
 * LazyModelPage in a real frame. The store and shell are made on the first setup only and kept in
 * static fields for later tests. Tests drive the canvas with synthetic mouse events from click(),
 * do Swing work on the event thread, and check results by reloading the model with stored().
 */
package se.pelrabex.mt.shell.modeling.impl;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.AppData;
import galvovan.language.Babel;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.*;

import javax.swing.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.renderer.ModelDecorator;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.router.EdgeRouter;
import se.pelrabex.extensions.store.*;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.osgi.LazyModelPage;
import se.pelrabex.mt.osgi.ShellImpl;
import se.pelrabex.mt.settings.Gui;

/**
 * A LazyModelPage with Alpha (prefix P-7), Beta (locked by an approved model) and Gamma, used with the mouse.
 */
class SymbolContextTest
{
	private static MTStore store;
	private static ShellImpl shell;
	private MTModel header;
	private MTModel approved;
	private LazyModelPage page;
	private JComponent canvas;

	@BeforeEach
	void open() throws Exception
	{
		Class.forName("java.awt.event.MouseEvent"); // before any window shows: its class init can deadlock with the X toolkit's lock
		// Only the first setup starts the framework and builds the shell; later tests reuse them
		// and just make another repository.
		if (store == null)
		{
			System.setProperty("user.home", Files.createTempDirectory("galvovan-symbols").toString());
			new AppData("test");
			ExtensionFramework.start();
			store = ExtensionFramework.getStore();
			SwingUtilities.invokeAndWait(() -> shell = new ShellImpl(false, Babel.getInstance().getLanguageBundle()));
		}
		MTRepositoryHeader repository = store.createRepository("Test");
		store.openRepository(repository, store.getWorkspaces(repository).get(0));
		MTWorkspace workspace = store.getCurrentWorkspace();
		ModelExtension extension = ExtensionFramework.getService(ModelExtension.class);
		SymbolType task = extension.getSymbolTypes().iterator().next();
		header = workspace.createModel(extension.getModelTypes().iterator().next(), "Process", null);
		approved = workspace.createModel(extension.getModelTypes().iterator().next(), "Approved", null);
		MTCompleteModel model = workspace.loadModel(header);
		MTCompleteModel other = workspace.loadModel(approved);
		List<String> titles = List.of("Alpha", "Beta", "Gamma");
		for (int i = 0; i < 3; i++)
		{
			MTCompleteSymbol symbol = workspace.loadSymbol(workspace.createSymbol(task, titles.get(i)).getID());
			symbol.setPrefix(i == 0 ? "P-7" : null);
			symbol.save();
			// Boxes are 120 by 60 at x 40, 240 and 440 with y 100. So clicks at (100,130),
			// (300,130) and (500,130) land in Alpha, Beta and Gamma.
			model.addVertex(symbol, task.getVariants().get(0), new Rectangle(40 + 200 * i, 100, 120, 60));
			if (i == 1)
			{
				// Beta also sits in the second model, which is approved below; the unlock test
				// expects Beta locked as a result.
				other.addVertex(symbol, task.getVariants().get(0), new Rectangle(40, 40, 120, 60));
			}
		}
		model.save();
		other.save();
		workspace.setWorkflowState(approved, WorkflowState.APPROVED);
		SwingUtilities.invokeAndWait(() ->
		{
			page = new LazyModelPage(header, null, shell, store, new HashMap<>(), null, ExtensionFramework.getService(WidgetFactory.class), null,
				ExtensionFramework.getService(RendererService.class), Babel.getInstance().getLanguageBundle());
			page.setEdgeRouters(ExtensionFramework.getServices(EdgeRouter.class));
			page.setDrawableFactories(ExtensionFramework.getServices(DrawableFactory.class));
			page.setModelExtensions(ExtensionFramework.getServices(ModelExtension.class));
			page.setModelDecorators(ExtensionFramework.getServices(ModelDecorator.class));
			JFrame frame = new JFrame();
			frame.add(page.getComponent());
			frame.setSize(1000, 700);
			frame.setVisible(true);
		});
		// Blocks until the page has loaded, so its controller and view component exist.
		page.load().get();
		canvas = page.getController().getViewComponent();
	}

	private void click(int x, int y, int button, int clicks) throws Exception
	{
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
		{
			// The button mask is set on the press only, and a right-button press is also marked as
			// the popup trigger.
			int mask = id == MouseEvent.MOUSE_RELEASED ? 0 : button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
			SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0, mask, x, y, clicks, mask == MouseEvent.BUTTON3_DOWN_MASK, button)));
		}
	}

	private Map<String, MTCompleteVertex> stored() throws Exception
	{
		// Gives changes made through the page time to reach the store before the model is read
		// back.
		Thread.sleep(300);
		Map<String, MTCompleteVertex> result = new HashMap<>();
		// Keyed by symbol title, so the rename test finds Gamma under its new name.
		store.getCurrentWorkspace().loadModel(header).getVertices().forEach(v -> result.put(v.getSymbol().getTitle(), v));
		return result;
	}

	@Test
	void contextMenuOrderMovesSymbolToFront() throws Exception
	{
		click(100, 130, MouseEvent.BUTTON3, 1);
		// The right-click opened the context menu, which is first on the selected menu path.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		JMenu order = Gui.find(menu, JMenu.class, m -> m.getText().equals("Order"));
		SwingUtilities.invokeAndWait(() -> Gui.button(order.getPopupMenu(), "Move to front").doClick());
		Map<String, MTCompleteVertex> z = stored();
		// Alpha was right-clicked, so after Move to front its z-order is above both others.
		assertTrue(z.get("Alpha").getZOrder() > Math.max(z.get("Beta").getZOrder(), z.get("Gamma").getZOrder()));
	}

	private boolean prefixDrawn() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
		// Scans a 30 by 11 strip from (85,84), just above Alpha's top edge at y 100, and reports
		// any pixel that is not white.
		return Arrays.stream(image.getRGB(85, 84, 30, 11, null, 0, 30)).anyMatch(rgb -> rgb != 0xFFFFFFFF);
	}

	@Test
	void prefixIsDrawnAboveSymbolAndHidesWithItsToolbarSwitch() throws Exception
	{
		assertTrue(prefixDrawn());
		// The toolbar switch turns the prefix off, so the strip above Alpha is white again.
		SwingUtilities.invokeAndWait(() -> Gui.button((Container) page.getComponent(), "Object identity").doClick());
		assertFalse(prefixDrawn());
	}

	@Test
	void unlockInLockedSymbolEditorClearsTheLock() throws Exception
	{
		assertTrue(stored().get("Beta").getSymbol().isRevisionLocked());
		// A single click, then a double click, on Beta opens an editor offering Unlock.
		click(300, 130, MouseEvent.BUTTON1, 1);
		click(300, 130, MouseEvent.BUTTON1, 2);
		Gui.until(() -> Gui.button(SwingUtilities.getWindowAncestor(canvas), "Unlock") != null);
		SwingUtilities.invokeAndWait(Gui.button(SwingUtilities.getWindowAncestor(canvas), "Unlock")::doClick);
		assertFalse(stored().get("Beta").getSymbol().isRevisionLocked());
		// Unlocking also puts the approved model that holds Beta back to editable.
		assertEquals(WorkflowState.EDITABLE, store.getCurrentWorkspace().loadModel(approved).getWorkflowState());
	}

	@Test
	void labelMadeBoldInRenameBubbleIsStoredBold() throws Exception
	{
		click(500, 130, MouseEvent.BUTTON1, 1);
		click(500, 130, MouseEvent.BUTTON1, 2);
		Gui.until(() -> Gui.find(SwingUtilities.getWindowAncestor(canvas), JTextField.class, JTextField::isShowing) != null);
		SwingUtilities.invokeAndWait(() ->
		{
			JTextField field = Gui.find(SwingUtilities.getWindowAncestor(canvas), JTextField.class, JTextField::isShowing);
			// The first toggle button in the field's popup; the assertion below shows it makes the
			// label bold.
			Gui.find(SwingUtilities.getAncestorOfClass(JPopupMenu.class, field), JToggleButton.class, b -> true).doClick();
			field.setText("Gamma bold");
			// Firing the field's action commits the new title, under which stored() finds the
			// vertex.
			field.postActionEvent();
		});
		assertTrue(stored().get("Gamma bold").getLabelFont().isBold());
	}
}
