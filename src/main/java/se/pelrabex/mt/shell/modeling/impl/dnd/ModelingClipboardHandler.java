package se.pelrabex.mt.shell.modeling.impl.dnd;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.server.Pair;

/**
 * Copies and cuts symbols and edges through the system clipboard and gives them back for pasting in any page of this
 * program. The picture of the copied items (the format argument) is not put on the clipboard yet: issue 8.
 */
public class ModelingClipboardHandler
{
	private static final DataFlavor ITEMS_FLAVOR = createFlavor();

	/**
	 * @param mode 1 for copy, 2 for cut
	 * @param format the picture format of the items
	 */
	public void setClipboardContents(int mode, ClipboardImageFormat format, List<MTCompleteVertex> vertices,
			List<MTCompleteEdge> edges) throws ClipboardException
	{
		try
		{
			getClipboard().setContents(new Items(vertices, edges), null);
		}
		catch (IllegalStateException | HeadlessException ex)
		{
			throw new ClipboardException(ex);
		}
	}

	public boolean canPaste()
	{
		try
		{
			return getClipboard().isDataFlavorAvailable(ITEMS_FLAVOR);
		}
		catch (IllegalStateException | HeadlessException ex)
		{
			return false;
		}
	}

	/** Modifiable copies of the copied vertices and edges; both empty when the clipboard holds none. */
	public Pair<List<MTCompleteVertex>, List<MTCompleteEdge>> getClipboardContents()
	{
		List<MTCompleteVertex> vertices = new ArrayList<MTCompleteVertex>();
		List<MTCompleteEdge> edges = new ArrayList<MTCompleteEdge>();
		try
		{
			Items items = (Items) getClipboard().getData(ITEMS_FLAVOR);
			vertices.addAll(items.vertices);
			edges.addAll(items.edges);
		}
		catch (IllegalStateException | HeadlessException | UnsupportedFlavorException | IOException ex)
		{
			Logger.getLogger(ModelingClipboardHandler.class.getName()).log(Level.WARNING, null, ex);
		}
		return new Pair<List<MTCompleteVertex>, List<MTCompleteEdge>>(vertices, edges);
	}

	private static DataFlavor createFlavor()
	{
		try
		{
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Items.class.getName(), "Symbols",
					Items.class.getClassLoader());
		}
		catch (ClassNotFoundException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	private static Clipboard getClipboard()
	{
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/** The copied items as clipboard contents of this program only. */
	private static final class Items implements Transferable
	{
		private final List<MTCompleteVertex> vertices;
		private final List<MTCompleteEdge> edges;

		private Items(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges)
		{
			this.vertices = new ArrayList<MTCompleteVertex>(vertices);
			this.edges = new ArrayList<MTCompleteEdge>(edges);
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { ITEMS_FLAVOR };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return ITEMS_FLAVOR.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
		{
			if (!isDataFlavorSupported(flavor))
			{
				throw new UnsupportedFlavorException(flavor);
			}
			return this;
		}
	}
}
