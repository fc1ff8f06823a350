/*
 * Writes a model as one SVG document onto an XMLStreamWriter, following GraphicsModelRenderer:
 * vertices in z-order, each followed by its label, then edges. It uses the same colour fallbacks
 * and the same arrow geometry, and GraphicsDrawableRenderer.wrap, so text breaks where the raster
 * output breaks it. render keeps the writer in a field that every helper writes to, so the helpers
 * work only during a render call. Clip, visibility tests, layer opacity and decorators are not
 * used here, and any XML or image encoding failure becomes an IllegalStateException.
 */
package se.pelrabex.extender.imageexport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.drawable.Drawable.PaintMode;
import se.pelrabex.extensions.drawable.Drawable.TextHorizontalAlign;
import se.pelrabex.extensions.drawable.Drawable.TextVerticalAlign;
import se.pelrabex.extensions.renderer.ModelDecorator;
import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.mt.measurement.Length;

/**
 * Writes a model as a whole SVG document through an XMLStreamWriter, with the Graphics2D renderer's geometry: the symbols as paths of
 * their drawables' shapes (images embedded as data URIs), their names as text, the edges as polylines with arrows. The attributes
 * "width" and "height" (lengths) give the size.
 */
public class SVGModelRenderer implements ModelRenderer<XMLStreamWriter>
{
	private final Map<String, Object> attributes = new HashMap<>();
	/**
	 * A 1x1 off-screen graphics used only for FontMetrics, so line widths and wrapping are
	 * measured as the Graphics2D renderer measures them; nothing is drawn on it.
	 */
	private final Graphics2D metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
	private MTCompleteModel model;
	private Collection<?> layers;
	private List<MTLanguage> languages = Collections.emptyList();
	private Color background;
	private MTColorScheme scheme;
	/**
	 * Set at the start of render; every private writer below writes into it.
	 */
	private XMLStreamWriter out;

	@Override
	public void setModel(MTCompleteModel model)
	{
		this.model = model;
	}

	@Override
	public void setLayers(Collection<?> layers)
	{
		this.layers = layers;
	}

	@Override
	public void setLanguages(List<MTLanguage> languages)
	{
		this.languages = languages;
	}

	/** The document shows no decorators. */
	@Override
	public void setDecorators(List<ModelDecorator> decorators)
	{
	}

	/** The document holds the whole model: no clip. */
	@Override
	public void setClip(Rectangle clip)
	{
	}

	@Override
	public void setBackgroundColor(Color color)
	{
		background = color;
	}

	@Override
	public void setColorScheme(MTColorScheme scheme)
	{
		this.scheme = scheme;
	}

	@Override
	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	@Override
	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	@Override
	public void render(XMLStreamWriter target)
	{
		// The model must be set: a null model fails when the vertices are read, after the document
		// has already been started.
		out = target;
		MTLanguage language = languages.isEmpty() ? null : languages.get(0);
		try
		{
			// The default namespace written on the root element also applies to every unprefixed
			// child element.
			out.writeStartDocument("UTF-8", "1.0");
			out.writeStartElement("svg");
			out.writeDefaultNamespace("http://www.w3.org/2000/svg");
			// String.valueOf turns a missing attribute into the text "null". The raw strings,
			// units included, become the width and height, while the viewBox gets only their
			// parsed values.
			String width = String.valueOf(attributes.get("width"));
			String height = String.valueOf(attributes.get("height"));
			out.writeAttribute("width", width);
			out.writeAttribute("height", height);
			out.writeAttribute("viewBox", "0 0 " + number(Length.parse(width).getValue()) + " " + number(Length.parse(height).getValue()));
			if (background != null)
			{
				// Percentages make the background rect fill the whole viewport, and writing it
				// first lets everything else paint over it.
				out.writeEmptyElement("rect");
				out.writeAttribute("width", "100%");
				out.writeAttribute("height", "100%");
				paint("fill", background);
			}
			// Same layer filter and stable z-order sort as the Graphics2D renderer; a null layer
			// set keeps every vertex.
			List<MTCompleteVertex> vertices = new ArrayList<>();
			for (MTCompleteVertex v : model.getVertices())
			{
				if (layers == null || layers.contains(v.getLayer()))
				{
					vertices.add(v);
				}
			}
			vertices.sort(Comparator.comparingInt(MTCompleteVertex::getZOrder));
			for (MTCompleteVertex v : vertices)
			{
				vertex(v, language);
				// Each label follows its own vertex, so a vertex with higher z-order covers the
				// labels of the vertices below it.
				if (v.isShowLabel())
				{
					Color color = v.getLabelColor() != null ? v.getLabelColor() : scheme == null || v.getVariant() == null ? null : scheme.getLabelColor(v.getVariant());
					text(v.getSymbol().getRawTitle(language), v.getLabelFont(), color, v.getLabelBounds(language),
							v.isCenterLabel() ? TextHorizontalAlign.CENTER : TextHorizontalAlign.LEFT, v.isCenterLabel() ? TextVerticalAlign.MIDDLE : TextVerticalAlign.TOP);
				}
			}
			for (MTCompleteEdge e : model.getEdges())
			{
				// An edge needs the layers of both end vertices to be selected; edges come after
				// all vertices, so they paint on top.
				if (layers == null || layers.contains(e.getFrom().getLayer()) && layers.contains(e.getTo().getLayer()))
				{
					edge(e, language);
				}
			}
			out.writeEndElement();
			out.writeEndDocument();
		}
		catch (XMLStreamException | IOException ex)
		{
			throw new IllegalStateException("Could not write the SVG document", ex);
		}
	}

	private void vertex(MTCompleteVertex v, MTLanguage language) throws XMLStreamException, IOException
	{
		BufferedImage image;
		try
		{
			image = v.getImageURL() == null ? null : v.getCachedImage(true);
		}
		catch (Exception ex)
		{
			image = null; // an unreadable image shows the symbol's drawable instead
		}
		// An image vertex is embedded as a PNG stretched to its bounds and writes none of its
		// drawable's shapes.
		if (image != null)
		{
			image(image, v.getBounds());
			return;
		}
		// Transformer, border colour and stroke fall back from the vertex to the scheme's values
		// for its variant, as in GraphicsModelRenderer.renderVertex.
		MTColorTransformer transformer = v.getColorTransformer() != null ? v.getColorTransformer()
				: scheme == null || v.getVariant() == null ? null : scheme.getTransformer(v.getVariant());
		Color border = v.getBorderColor() != null ? v.getBorderColor() : scheme == null || v.getVariant() == null ? null : scheme.getBorderColor(v.getVariant());
		Stroke stroke = v.getBorderStroke() != null ? v.getBorderStroke() : scheme == null || v.getVariant() == null ? null : scheme.getBorderStroke(v.getVariant());
		drawable(v.getDrawable(), v.getBounds(), language, transformer, border, stroke);
	}

	private void drawable(Drawable drawable, Rectangle bounds, MTLanguage language, MTColorTransformer transformer, Color borderColor, Stroke borderStroke)
			throws XMLStreamException, IOException
	{
		// Each non-null shape, in index order, gives one path element, preceded by its fill image
		// when it has one.
		for (int i = 0; i < drawable.getShapeCount(bounds); i++)
		{
			Shape shape = drawable.getShape(i, bounds);
			if (shape == null)
			{
				continue;
			}
			BufferedImage fillImage = drawable.isFillImage(i) ? drawable.getFillImage(i, language) : null;
			if (fillImage != null)
			{
				image(fillImage, shape.getBounds());
			}
			Paint fill = drawable.getPaint(PaintMode.FILL, i, bounds);
			Paint stroke = drawable.getPaint(PaintMode.STROKE, i, bounds);
			boolean border = drawable.isBorder(i);
			// A path is written even when there is neither fill nor stroke; paint then writes
			// "none" for both.
			out.writeEmptyElement("path");
			out.writeAttribute("d", path(shape));
			// The transformer applies only to non-null fills marked transformable; a null fill, or
			// a paint that is not a Color, becomes "none".
			paint("fill", fill != null && transformer != null && drawable.isPaintTransformable(PaintMode.FILL, i) ? transformer.transform(fill) : fill);
			// The border colour replaces the stroke paint only on border shapes that have a stroke
			// paint, the same rule the Graphics2D renderer follows.
			paint("stroke", stroke != null && border && borderColor != null ? borderColor : stroke);
			// stroke-width is written only for stroked shapes whose stroke is a BasicStroke;
			// otherwise SVG's default width of 1 applies.
			if (stroke != null)
			{
				stroke(border && borderStroke != null ? borderStroke : drawable.getStroke(i));
			}
			if (drawable.hasText(i))
			{
				// Drawable text always takes the drawable's own text paint here, with black from
				// text when it is null; there is no label-colour override.
				Paint text = drawable.getPaint(PaintMode.TEXT, i, bounds);
				text(drawable.getText(i, language), drawable.getTextFont(i), text, shape.getBounds(), drawable.getTextHorizontalAlign(i), drawable.getTextVerticalAlign(i));
			}
		}
	}

	private void edge(MTCompleteEdge e, MTLanguage language) throws XMLStreamException
	{
		List<Point> points = e.getPath().getControlPoints();
		if (points.size() < 2)
		{
			return;
		}
		// Colour and stroke fall back from the edge to the scheme for its type, then to black and
		// a 1 px stroke; there is no DrawableFactory lookup here.
		Color color = e.getStrokeColor() != null ? e.getStrokeColor() : scheme != null && scheme.getStrokeColor(e.getType()) != null ? scheme.getStrokeColor(e.getType()) : Color.BLACK;
		Stroke stroke = e.getStroke() != null ? e.getStroke() : scheme != null && scheme.getStroke(e.getType()) != null ? scheme.getStroke(e.getType()) : new BasicStroke(1f);
		StringBuilder polyline = new StringBuilder();
		for (Point p : points)
		{
			// Points go out as space-separated "x,y" pairs: (0,0), (50,0), (50,20) gives "0,0 50,0
			// 50,20".
			polyline.append(polyline.length() > 0 ? " " : "").append(p.x).append(',').append(p.y);
		}
		out.writeEmptyElement("polyline");
		out.writeAttribute("points", polyline.toString());
		// Without fill none, SVG would fill the area a bent polyline encloses with its default
		// black.
		paint("fill", null);
		paint("stroke", color);
		stroke(stroke);
		if (!e.isHideArrow())
		{
			out.writeEmptyElement("path");
			// The arrow head reuses GraphicsModelRenderer.arrow and is filled in the edge colour;
			// it has no stroke attribute, so only the fill shows.
			out.writeAttribute("d", path(GraphicsModelRenderer.arrow(points)));
			paint("fill", color);
		}
		// text returns at once for a null or empty title, so an edge without a title adds no text
		// element.
		text(e.getTitle(language), e.getLabelFont(), e.getLabelColor() != null ? e.getLabelColor() : scheme == null ? null : scheme.getLabelColor(e.getType()),
				e.getLabelBounds(language), TextHorizontalAlign.CENTER, TextVerticalAlign.MIDDLE);
	}

	/**
	 * Writes the text wrapped in the box as the Graphics2D renderer draws it, a text element per line.
	 */
	private void text(String text, Font font, Paint paint, Rectangle box, TextHorizontalAlign h, TextVerticalAlign v) throws XMLStreamException
	{
		if (text == null || text.isEmpty())
		{
			return;
		}
		Font f = font != null ? font : GraphicsDrawableRenderer.DEFAULT_FONT;
		// Metrics come from the off-screen graphics, so the wrap assumes the Java font, not
		// whichever font the SVG viewer picks.
		FontMetrics fm = metrics.getFontMetrics(f);
		List<String> lines = GraphicsDrawableRenderer.wrap(fm, text, box);
		// Same vertical placement as drawText: MIDDLE with a 50 px box and three 12 px lines
		// starts the block at box.y + 7.
		int y = v == TextVerticalAlign.TOP ? box.y : v == TextVerticalAlign.BOTTOM ? box.y + box.height - lines.size() * fm.getHeight()
				: box.y + (box.height - lines.size() * fm.getHeight()) / 2;
		for (String line : lines)
		{
			int w = fm.stringWidth(line);
			out.writeStartElement("text");
			out.writeAttribute("x", String.valueOf(h == TextHorizontalAlign.LEFT ? box.x : h == TextHorizontalAlign.RIGHT ? box.x + box.width - w : box.x + (box.width - w) / 2));
			// SVG text y is the baseline, so the ascent is added to each line's top, and y moves
			// down one line height per line.
			out.writeAttribute("y", String.valueOf(y + fm.getAscent()));
			out.writeAttribute("font-family", f.getFamily() + ", sans-serif");
			// The Java point size goes out as a plain number, in user units, rounded to two
			// decimals by number.
			out.writeAttribute("font-size", number(f.getSize2D()));
			if (f.isBold())
			{
				out.writeAttribute("font-weight", "bold");
			}
			if (f.isItalic())
			{
				out.writeAttribute("font-style", "italic");
			}
			paint("fill", paint != null ? paint : Color.BLACK);
			out.writeCharacters(line);
			out.writeEndElement();
			y += fm.getHeight();
		}
	}

	private void image(BufferedImage image, Rectangle r) throws XMLStreamException, IOException
	{
		// Each image is PNG-encoded in memory and inlined as a base64 data URI; an image used
		// twice is encoded twice.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		out.writeEmptyElement("image");
		out.writeAttribute("x", String.valueOf(r.x));
		out.writeAttribute("y", String.valueOf(r.y));
		out.writeAttribute("width", String.valueOf(r.width));
		out.writeAttribute("height", String.valueOf(r.height));
		out.writeAttribute("href", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
	}

	/**
	 * Writes a paint attribute: the colour (with its opacity) of a Color, "none" for other paints and null.
	 */
	private void paint(String name, Paint paint) throws XMLStreamException
	{
		if (!(paint instanceof Color))
		{
			out.writeAttribute(name, "none");
			return;
		}
		Color c = (Color) paint;
		// Colours go out as six-digit lowercase hex: red 255, green 128, blue 0 gives "#ff8000".
		// Alpha goes into a separate opacity attribute.
		out.writeAttribute(name, String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue()));
		if (c.getAlpha() < 255)
		{
			// Opacity is written only below full alpha: alpha 128 gives 128/255 = 0.50196...,
			// which is written as "0.5".
			out.writeAttribute(name + "-opacity", number(c.getAlpha() / 255.0));
		}
	}

	private void stroke(Stroke stroke) throws XMLStreamException
	{
		if (stroke instanceof BasicStroke)
		{
			// Only a BasicStroke's line width is written; dashes, caps, joins and other Stroke
			// types are not written.
			out.writeAttribute("stroke-width", number(((BasicStroke) stroke).getLineWidth()));
		}
	}

	private static String path(Shape shape)
	{
		StringBuilder d = new StringBuilder();
		double[] c = new double[6];
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
		{
			int type = it.currentSegment(c);
			// Coordinate count per segment type: 2 for move and line, 4 for quadratic, 6 for
			// cubic, none for close.
			int count = type == PathIterator.SEG_CUBICTO ? 6 : type == PathIterator.SEG_QUADTO ? 4 : type == PathIterator.SEG_CLOSE ? 0 : 2;
			// The PathIterator segment constants 0 to 4 index this string, giving the SVG commands
			// M, L, Q, C and Z.
			d.append(d.length() > 0 ? " " : "").append("MLQCZ".charAt(type));
			for (int i = 0; i < count; i++)
			{
				d.append(i > 0 ? "," : "").append(number(c[i]));
			}
		}
		return d.toString();
	}

	private static String number(double value)
	{
		// Rounds to two decimals and drops trailing zeros without exponent notation: 3.14159 gives
		// "3.14", and 20.0 gives "20", not "2E+1".
		return BigDecimal.valueOf(Math.round(value * 100) / 100.0).stripTrailingZeros().toPlainString();
	}
}
