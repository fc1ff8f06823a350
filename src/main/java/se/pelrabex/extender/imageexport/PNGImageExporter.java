/*
 * Makes PNG output by painting a model onto a white RGB BufferedImage with the Graphics2D renderer
 * from the registered renderer service, then encoding that image with ImageIO. write and
 * createImage share this path, so callers can also get the image without encoding it.
 */
package se.pelrabex.extender.imageexport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.mt.measurement.Length;

/**
 * Exports a model as a PNG image of the properties' "width" and "height", drawn on white by the Graphics2D model renderer.
 */
public class PNGImageExporter extends AbstractImageExporter<Graphics2D>
{
	private static final FileNameExtensionFilter PNG_FILTER = new FileNameExtensionFilter("PNG Image (*.png)", "png");

	@Override
	public FileNameExtensionFilter getFilter()
	{
		return PNG_FILTER;
	}

	@Override
	public boolean isVisibleInUI()
	{
		return true;
	}

	@Override
	public String getMimeType()
	{
		return "image/png";
	}

	@Override
	protected ModelRenderer<Graphics2D> createRenderer(Map<String, Object> properties)
	{
		ModelRenderer<Graphics2D> renderer = createRenderer("image/png", Graphics2D.class);
		// Only a value whose string form is "true", in any case, turns shadows on; a missing value
		// becomes "null" and so false.
		renderer.setAttribute("use.shadows", Boolean.parseBoolean(Objects.toString(properties.get("use.shadows"))));
		return renderer;
	}

	@Override
	public void write(MTCompleteModel model, MTLanguage language, OutputStream out, Map<String, Object> properties) throws IOException
	{
		ImageIO.write(createImage(model, language, properties), "png", out);
	}

	/**
	 * Draws the model in the language on a white image of the properties' width and height.
	 */
	public BufferedImage createImage(MTCompleteModel model, MTLanguage language, Map<String, Object> properties) throws IOException
	{
		// Width and height are required properties read as lengths, and a missing one fails in
		// pixels. TYPE_INT_RGB has no alpha channel, so the white fill gives the background.
		BufferedImage image = new BufferedImage(pixels(properties.get("width")), pixels(properties.get("height")), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		render(model, language, g, properties);
		g.dispose();
		return image;
	}

	private static int pixels(Object length)
	{
		// The parsed value is rounded up and kept at 1 px or more, since BufferedImage rejects
		// zero or negative sizes: a value of 120.3 gives 121, and 0 gives 1.
		return Math.max(1, (int) Math.ceil(Length.parse(length.toString()).getValue()));
	}
}
