/*
 * Builds a three-vertex model with edges A to B and B to C, then deletes C's vertex row straight
 * from the database. It checks the count that BrokenEdgesFixer.removeBrokenEdges reports and the
 * edges it leaves behind. The first run must remove one edge and leave one, and a second run must
 * find nothing to remove.
 */
package se.pelrabex.mt.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import galvovan.AppData;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.type.ModelExtension;

/**
 * The rule of Fix broken edges: an edge whose end vertex (with its symbol) is gone is removed, sound edges stay.
 */
class BrokenEdgesFixerTest
{
	@Test
	void removesOnlyEdgesThatLostAnEnd() throws Exception
	{
		// A fresh home folder and store for this test alone.
		System.setProperty("user.home", Files.createTempDirectory("galvovan-edges").toString());
		new AppData("test");
		ExtensionFramework.start();
		MTStore store = ExtensionFramework.getStore();
		MTRepositoryHeader repository = store.createRepository("Edges");
		store.openRepository(repository, store.getWorkspaces(repository).get(0));
		ModelExtension ext = ExtensionFramework.getService(ModelExtension.class);
		MTWorkspace ws = store.getCurrentWorkspace();
		MTModelHeader header = ws.createModel(ext.getModelTypes().iterator().next(), "M", null);
		MTCompleteModel model = ws.loadModel(header);
		var a = model.addVertex(ws.createSymbol(ext.getSymbolTypes().iterator().next(), "A"), null, new Rectangle(0, 0, 40, 40));
		var b = model.addVertex(ws.createSymbol(ext.getSymbolTypes().iterator().next(), "B"), null, new Rectangle(99, 0, 40, 40));
		var c = model.addVertex(ws.createSymbol(ext.getSymbolTypes().iterator().next(), "C"), null, new Rectangle(199, 0, 40, 40));
		model.addEdge(ext.getEdgeTypes().iterator().next(), null, a, b, null);
		model.addEdge(ext.getEdgeTypes().iterator().next(), null, b, c, null);
		model.save();
		try (Statement st = store.getConnection().createStatement())
		{
			// Removed behind the model's back, so the saved edge from B to C now points at a
			// vertex that no longer exists.
			st.executeUpdate("DELETE FROM vertex WHERE uuid = '" + c.getUUID() + "'");
		}
		assertEquals(1, BrokenEdgesFixer.removeBrokenEdges(ws, List.of(header)));
		assertEquals(1, ws.loadModel(header).getEdges().size());
		// Running again removes nothing, as only the sound edge from A to B remains.
		assertEquals(0, BrokenEdgesFixer.removeBrokenEdges(ws, List.of(header)));
		store.closeRepository();
	}
}
