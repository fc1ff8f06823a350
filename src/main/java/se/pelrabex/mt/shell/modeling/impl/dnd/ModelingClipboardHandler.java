/*
 * Puts copied symbols and edges on the system clipboard as one Items object and reads them back
 * for pasting. setClipboardContents renders a picture of the area the items cover, as a bitmap or
 * SVG, and stores it beside the items so other programs can paste the picture. canPaste and
 * getClipboardContents look only for the items flavor. Failures while writing become
 * ClipboardException; failures while reading give false or empty lists.
 */
package se.pelrabex.mt.shell.modeling.impl.dnd;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.Collections;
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

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.renderer.RendererService;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.server.Pair;

/**
 * Copies and cuts symbols and edges through the system clipboard and gives them back for pasting in any page of this
 * program, with a picture of the copied items in the format given (a bitmap or SVG text).
 */
public class ModelingClipboardHandler
{
	/**
	 * JVM-local object flavor: the Items object is passed by reference and can be read back only
	 * within this running JVM.
	 */
	private static final DataFlavor ITEMS_FLAVOR = createFlavor();
	/**
	 * SVG is offered as String text under the image/svg+xml type.
	 */
	private static final DataFlavor SVG_FLAVOR = new DataFlavor("image/svg+xml;class=java.lang.String", "SVG");
	/**
	 * Border in model units added around the items' bounds in the picture.
	 */
	private static final int MARGIN = 10;

	/**
	 * @param mode 1 for copy, 2 for cut
	 * @param format the picture format of the items
	 */
	public void setClipboardContents(int mode, ClipboardImageFormat format, List<MTCompleteVertex> vertices,
			List<MTCompleteEdge> edges) throws ClipboardException
	{
		try
		{
			// The owner argument is null, so no notice arrives when another copy replaces these
			// contents.
			getClipboard().setContents(new Items(vertices, edges, picture(format, vertices, edges)), null);
		}
		catch (IllegalStateException | HeadlessException | XMLStreamException ex)
		{
			// IllegalStateException is what Clipboard throws while the clipboard is busy, and
			// HeadlessException what a headless environment gives.
			throw new ClipboardException(ex);
		}
	}

	/**
	 * Renders the part of the model that the items cover, as a BufferedImage or as SVG text; null when there is no item.
	 */
	private static Object picture(ClipboardImageFormat format, List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges) throws XMLStreamException
	{
		Rectangle area = null;
		MTCompleteModel model = null;
		for (MTCompleteVertex v : vertices)
		{
			// The area is the union of all item bounds. The model is taken from the last item, so
			// all items are expected to share one model.
			area = area == null ? v.getBounds() : area.union(v.getBounds());
			model = v.getModel();
		}
		for (MTCompleteEdge e : edges)
		{
			area = area == null ? e.getPath().getPathBounds() : area.union(e.getPath().getPathBounds());
			model = e.getModel();
		}
		// No items means no picture, and the clipboard then offers only the items flavor.
		if (model == null)
		{
			return null;
		}
		// Example: a vertex (100,50,80,40) and an edge with path bounds (180,60,50,10) unite to
		// (100,50,130,40), and the margin makes that (90,40,150,60).
		area.grow(MARGIN, MARGIN);
		RendererService service = ExtensionFramework.getService(RendererService.class);
		MTStore store = ExtensionFramework.getStore();
		if (format == ClipboardImageFormat.SVG)
		{
			ModelRenderer<XMLStreamWriter> renderer = service.createModelRenderer("image/svg+xml", XMLStreamWriter.class);
			renderer.setAttribute("width", String.valueOf(area.width));
			renderer.setAttribute("height", String.valueOf(area.height));
			renderer.setAttribute("fillImgDirectory", System.getProperty("java.io.tmpdir"));
			StringWriter text = new StringWriter();
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
			configure(renderer, model, area, store).render(writer);
			writer.close();
			return text.toString();
		}
		// TYPE_INT_RGB has no alpha, so the image is first filled white to give a blank
		// background.
		BufferedImage image = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, area.width, area.height);
		// Translating by the area's top-left puts the model point (area.x, area.y) at pixel (0,0);
		// for the area above, model point (90,40) becomes the image's corner.
		g.translate(-area.x, -area.y);
		configure(service.createModelRenderer("image/png", Graphics2D.class), model, area, store).render(g);
		g.dispose();
		return image;
	}

	private static <T> ModelRenderer<T> configure(ModelRenderer<T> renderer, MTCompleteModel model, Rectangle area, MTStore store)
	{
		renderer.setModel(model);
		renderer.setLayers(null);
		renderer.setLanguages(Collections.singletonList(store.getCurrentLanguage()));
		renderer.setColorScheme(store.getCurrentRepository().getCurrentColorScheme());
		// The clip limits rendering to the copied area.
		renderer.setClip(area);
		return renderer;
	}

	public boolean canPaste()
	{
		try
		{
			// Only this program's items flavor counts; a picture alone on the clipboard cannot be
			// pasted.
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
			// getTransferData returns the Items object itself for this flavor, which is what makes
			// the cast hold.
			Items items = (Items) getClipboard().getData(ITEMS_FLAVOR);
			vertices.addAll(items.vertices);
			edges.addAll(items.edges);
		}
		catch (IllegalStateException | HeadlessException | UnsupportedFlavorException | IOException ex)
		{
			// Any failure is logged and leaves both lists empty.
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
			// Turned unchecked because the flavor is built while the class is being initialised.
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

		private final Object picture;

		private Items(List<MTCompleteVertex> vertices, List<MTCompleteEdge> edges, Object picture)
		{
			// The lists are copied, so later changes to the caller's lists do not alter the
			// clipboard contents; the vertices and edges themselves are shared.
			this.vertices = new ArrayList<MTCompleteVertex>(vertices);
			this.edges = new ArrayList<MTCompleteEdge>(edges);
			this.picture = picture;
		}

		private DataFlavor pictureFlavor()
		{
			// A String picture is SVG text; a BufferedImage goes out under the standard image
			// flavor.
			return picture instanceof String ? SVG_FLAVOR : DataFlavor.imageFlavor;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			// The items flavor is always listed first, and the picture flavor is added only when a
			// picture was rendered.
			return picture == null ? new DataFlavor[] { ITEMS_FLAVOR } : new DataFlavor[] { ITEMS_FLAVOR, pictureFlavor() };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return ITEMS_FLAVOR.equals(flavor) || picture != null && pictureFlavor().equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
		{
			if (!isDataFlavorSupported(flavor))
			{
				throw new UnsupportedFlavorException(flavor);
			}
			// The items flavor returns this object; any other supported flavor returns the
			// picture.
			return ITEMS_FLAVOR.equals(flavor) ? this : picture;
		}
	}
}
