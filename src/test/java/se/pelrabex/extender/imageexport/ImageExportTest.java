/*
 * Builds the "Three" model once and exports it through each registered ModelImageExporter whose
 * MIME type matches. The SVG must hold the three symbol names, one polyline for the edge and four
 * paths, and the PNG must have the size given in the properties.
 */
package se.pelrabex.extender.imageexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.store.MTCompleteModel;

/**
 * Export to image: the registered SVG and PNG exporters, called with the properties FileSharer gives them.
 */
class ImageExportTest
{
	/**
	 * Built once and shared by both tests.
	 */
	private static MTCompleteModel model;

	@BeforeAll
	static void setUp() throws Exception
	{
		model = ThreeSymbolModel.create();
	}

	private static byte[] export(String mimeType) throws Exception
	{
		Rectangle bounds = model.getBounds();
		Properties props = new Properties();
		// Width and height are the right and bottom edges of the model's bounds, so the image
		// reaches from the origin to the model's far corner. If the bounds were only the three
		// symbols (x 20 to 340 plus 120, y 30 plus 60), that would give 460px by 90px.
		props.setProperty("width", (bounds.x + bounds.width) + "px");
		props.setProperty("height", (bounds.y + bounds.height) + "px");
		props.setProperty("fillImgDirectory", System.getProperty("java.io.tmpdir"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every exporter with a matching type writes into the same stream, so the bytes are one
		// image only if exactly one exporter matches.
		for (ModelImageExporter exporter : ExtensionFramework.getServices(ModelImageExporter.class))
		{
			if (exporter.getMimeType().equals(mimeType))
			{
				exporter.write(model, ExtensionFramework.getStore().getCurrentLanguage(), out, props);
			}
		}
		return out.toByteArray();
	}

	@Test
	void svgHoldsTheSymbolNamesAndTheEdge() throws Exception
	{
		Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(export("image/svg+xml")));
		NodeList texts = svg.getElementsByTagName("text");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < texts.getLength(); i++)
		{
			names.add(texts.item(i).getTextContent());
		}
		// Exactly three text elements, in document order, so the edge adds no text of its own.
		assertEquals(List.of("Alpha", "Beta", "Gamma"), names);
		assertEquals(1, svg.getElementsByTagName("polyline").getLength());
		// One path for each of the three symbol shapes, plus one for the arrow.
		assertEquals(3 + 1, svg.getElementsByTagName("path").getLength(), "a path per symbol shape and the arrow");
	}

	@Test
	void pngHasTheModelsSize() throws Exception
	{
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(export("image/png")));
		Rectangle bounds = model.getBounds();
		// The PNG's pixel size must equal the width and height passed in the properties.
		assertEquals(bounds.x + bounds.width, png.getWidth());
		assertEquals(bounds.y + bounds.height, png.getHeight());
	}
}
