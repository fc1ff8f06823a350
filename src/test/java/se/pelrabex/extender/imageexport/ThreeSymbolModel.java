/*
 * Builds the "Three" model used by the image export tests. Each call points user.home at a new
 * temporary folder, creates AppData, starts the extension framework and opens a new repository's
 * first workspace. It then adds three symbols of the first symbol type, joined from Alpha to Beta
 * by an edge of the first edge type, saves the model and returns it.
 */
package se.pelrabex.extender.imageexport;

import galvovan.AppData;

import java.awt.Point;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.type.ModelExtension;
import se.pelrabex.extensions.type.SymbolType;

/**
 * Test fixture: in a new home folder, a new repository with the model "Three": tasks Alpha, Beta and Gamma and a flow from Alpha to Beta.
 */
public final class ThreeSymbolModel
{
	public static MTCompleteModel create() throws Exception
	{
		// A new home on each call, so every call creates its repository in empty storage.
		System.setProperty("user.home", Files.createTempDirectory("galvovan-home").toString());
		new AppData("test");
		ExtensionFramework.start();
		MTStore store = ExtensionFramework.getStore();
		MTRepositoryHeader repository = store.createRepository("Test");
		store.openRepository(repository, store.getWorkspaces(repository).get(0));
		MTWorkspace workspace = store.getCurrentWorkspace();
		ModelExtension extension = ExtensionFramework.getService(ModelExtension.class);
		// Uses the first model type and creates the model "Three" in the open workspace.
		MTCompleteModel model = workspace.loadModel(workspace.createModel(extension.getModelTypes().iterator().next(), "Three", null));
		// All three symbols use this first symbol type and its first variant.
		SymbolType task = extension.getSymbolTypes().iterator().next();
		List<MTCompleteVertex> vertices = new ArrayList<>();
		for (String title : List.of("Alpha", "Beta", "Gamma"))
		{
			// x is 20 + 160 × the vertices so far: 20, 180 and 340, leaving 40 px between boxes
			// that are 120 wide.
			vertices.add(model.addVertex(workspace.createSymbol(task, title), task.getVariants().iterator().next(),
				new Rectangle(20 + 160 * vertices.size(), 30, 120, 60)));
		}
		// The bend points run from Alpha's right edge (20 + 120 = 140) to Beta's left edge (180),
		// at y 60, the boxes' vertical centre (30 + 60 / 2).
		model.addEdge(extension.getEdgeTypes().iterator().next(), null, vertices.get(0), vertices.get(1), List.of(new Point(140, 60), new Point(180, 60)));
		// Saved before it is returned, so the caller gets a stored model.
		model.save();
		return model;
	}
}
