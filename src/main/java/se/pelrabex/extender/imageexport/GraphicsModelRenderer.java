/*
 * Draws a whole model onto a Graphics2D in a fixed order: background, then vertices sorted by
 * z-order with their labels, then edges, then decorator drawables over the kept vertices. The
 * setters only store state that render reads, so changes take effect at the next render. Vertex
 * shapes go through GraphicsDrawableRenderer, whose drawText also lays out vertex and edge labels.
 * Colours fall back from the element's own value to the colour scheme (by symbol variant or edge
 * type) and then to a default. With a clip set, only elements whose padded bounds touch it are
 * drawn.
 */
package se.pelrabex.extender.imageexport;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.drawable.Drawable.PaintMode;
import se.pelrabex.extensions.drawable.Drawable.TextHorizontalAlign;
import se.pelrabex.extensions.drawable.Drawable.TextVerticalAlign;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.renderer.ModelDecorator;
import se.pelrabex.extensions.renderer.ModelRenderer;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorTransformer;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * Renders a model onto a Graphics2D: vertices through their drawables, edges with arrows, labels and decorators. The
 * attribute "layer.opacity" may hold a Function from layer type to opacity.
 */
public class GraphicsModelRenderer implements ModelRenderer<Graphics2D>
{
	/**
	 * Arrow head length in pixels, also used by isVisible as padding on every side of a bounds
	 * rectangle before the clip test.
	 */
	private static final int ARROW = 10;

	private final GraphicsDrawableRenderer drawableRenderer = new GraphicsDrawableRenderer();
	private final Map<String, Object> attributes = new HashMap<>();
	private MTCompleteModel model;
	/**
	 * Null keeps every layer; otherwise a vertex is kept only if its layer is in the collection,
	 * and an edge only if the layers of both its end vertices are.
	 */
	private Collection<?> layers;
	/**
	 * Only the first language is used, for titles, labels and drawable text; an empty list passes
	 * a null language on.
	 */
	private List<MTLanguage> languages = Collections.emptyList();
	private List<ModelDecorator> decorators = Collections.emptyList();
	/**
	 * Null turns the visibility test off; when set, it also bounds the background fill.
	 */
	private Rectangle clip;
	private Color background;
	private MTColorScheme scheme;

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

	@Override
	public void setDecorators(List<ModelDecorator> decorators)
	{
		this.decorators = decorators;
	}

	@Override
	public void setClip(Rectangle clip)
	{
		this.clip = clip;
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

	@SuppressWarnings("unchecked")
	@Override
	public void render(Graphics2D g)
	{
		// Without a model nothing is drawn, not even the background.
		if (model == null)
		{
			return;
		}
		MTLanguage language = languages.isEmpty() ? null : languages.get(0);
		// A map of rendering hints under "text.rendering.hint" is added first; antialiasing is
		// forced on afterwards, so that map cannot switch it off.
		Object hints = attributes.get("text.rendering.hint");
		if (hints instanceof Map)
		{
			g.addRenderingHints((Map<?, ?>) hints);
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (background != null)
		{
			g.setColor(background);
			// Without a clip the background covers only the model's bounds, not the whole target.
			g.fill(clip != null ? clip : model.getBounds());
		}
		List<MTCompleteVertex> vertices = new ArrayList<>();
		for (MTCompleteVertex v : model.getVertices())
		{
			if (layers == null || layers.contains(v.getLayer()))
			{
				vertices.add(v);
			}
		}
		// List.sort is stable, so vertices with equal z-order keep the model's order; higher
		// z-order paints later and on top.
		vertices.sort(Comparator.comparingInt(MTCompleteVertex::getZOrder));
		// Layer opacity is used unless "use.layer.opacity" is exactly Boolean.FALSE;
		// "layer.opacity" must then be absent or a Function from layer type to Float.
		Function<MTLayerType, Float> opacity = Boolean.FALSE.equals(attributes.get("use.layer.opacity")) ? null
			: (Function<MTLayerType, Float>) attributes.get("layer.opacity");
		// The caller's composite is kept so that opaque vertices, the edges and the decorators
		// draw with it.
		Composite composite = g.getComposite();
		for (MTCompleteVertex v : vertices)
		{
			// A vertex with no layer or layer type is opaque; an opacity of 0.5 for its layer type
			// draws both the vertex and its label half transparent.
			float alpha = opacity == null || v.getLayer() == null || v.getLayer().getLayerType() == null ? 1f : opacity.apply(v.getLayer().getLayerType());
			g.setComposite(alpha < 1f ? AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha) : composite);
			if (isVisible(v.getBounds()))
			{
				renderVertex(g, v, language);
			}
			// Body and label are tested against the clip separately, so a label can still show
			// when its vertex lies outside the clip.
			if (v.isShowLabel() && isVisible(v.getLabelBounds(language)))
			{
				// Label colour is the vertex's own, else the scheme's colour for its variant, else
				// black.
				Color color = v.getLabelColor() != null ? v.getLabelColor() : scheme == null || v.getVariant() == null ? null : scheme.getLabelColor(v.getVariant());
				GraphicsDrawableRenderer.drawText(g, v.getSymbol().getRawTitle(language), font(v.getLabelFont()), color != null ? color : Color.BLACK,
					v.getLabelBounds(language), v.isCenterLabel() ? TextHorizontalAlign.CENTER : TextHorizontalAlign.LEFT,
					v.isCenterLabel() ? TextVerticalAlign.MIDDLE : TextVerticalAlign.TOP);
			}
		}
		// Edges and decorators draw with the caller's composite, whatever opacity the vertices
		// had.
		g.setComposite(composite);
		for (MTCompleteEdge e : model.getEdges())
		{
			// An edge is tested against the clip by the union of its path bounds and its label
			// bounds, padded by ARROW.
			if ((layers == null || layers.contains(e.getFrom().getLayer()) && layers.contains(e.getTo().getLayer()))
				&& isVisible(e.getPath().getPathBounds().union(e.getLabelBounds(language))))
			{
				renderEdge(g, e, language);
			}
		}
		// Decorators run in list order, after the edges and over the kept vertices only, and get
		// no transformer, border or label overrides.
		for (ModelDecorator d : decorators)
		{
			for (MTCompleteVertex v : vertices)
			{
				Drawable drawable = d.getDrawable(v);
				if (drawable != null)
				{
					drawableRenderer.render(g, v, drawable, v.getBounds(), language, null, null, null, null);
				}
			}
		}
	}

	private boolean isVisible(Rectangle r)
	{
		// With ARROW at 10, a rectangle at (100,100) sized 20x20 is tested as one at (90,90) sized
		// 40x40.
		return clip == null || clip.intersects(r.x - ARROW, r.y - ARROW, r.width + 2 * ARROW, r.height + 2 * ARROW);
	}

	private static Font font(Font font)
	{
		return font != null ? font : GraphicsDrawableRenderer.DEFAULT_FONT;
	}

	private void renderVertex(Graphics2D g, MTCompleteVertex v, MTLanguage language)
	{
		try
		{
			// A vertex with an image URL is drawn as its cached image, stretched to its bounds; a
			// null image also falls back to the drawable.
			BufferedImage image = v.getImageURL() == null ? null : v.getCachedImage(true);
			if (image != null)
			{
				Rectangle b = v.getBounds();
				g.drawImage(image, b.x, b.y, b.width, b.height, null);
				// An image vertex gets none of its drawable's shapes, border or colour
				// transformer.
				return;
			}
		}
		catch (Exception ex)
		{
			// an unreadable image shows the symbol's drawable instead
		}
		SymbolVariant variant = v.getVariant();
		// Transformer, border colour and border stroke each fall back from the vertex to the
		// scheme's value for its variant, and stay null without a scheme or variant, which leaves
		// the drawable's own values.
		MTColorTransformer transformer = v.getColorTransformer() != null ? v.getColorTransformer()
			: scheme == null || variant == null ? null : scheme.getTransformer(variant);
		Color border = v.getBorderColor() != null ? v.getBorderColor() : scheme == null || variant == null ? null : scheme.getBorderColor(variant);
		Stroke stroke = v.getBorderStroke() != null ? v.getBorderStroke() : scheme == null || variant == null ? null : scheme.getBorderStroke(variant);
		drawableRenderer.render(g, v, v.getDrawable(), v.getBounds(), language, transformer, border, stroke, null);
	}

	private void renderEdge(Graphics2D g, MTCompleteEdge e, MTLanguage language)
	{
		// Fewer than two control points draw nothing, not even the label; arrow relies on this
		// when it reads the last two points.
		List<Point> points = e.getPath().getControlPoints();
		if (points.size() < 2)
		{
			return;
		}
		EdgeType type = e.getType();
		// The drawable is looked up again for each edge through the framework's DrawableFactory
		// services.
		Drawable drawable = edgeDrawable(type);
		// Paint and stroke fall back from the edge to the scheme for its type, then to the first
		// shape of the factory drawable (asked with null bounds), and finally to black or a 1 px
		// BasicStroke.
		Paint paint = e.getStrokeColor() != null ? e.getStrokeColor() : scheme != null && scheme.getStrokeColor(type) != null ? scheme.getStrokeColor(type)
			: drawable != null && drawable.getPaint(PaintMode.STROKE, 0, null) != null ? drawable.getPaint(PaintMode.STROKE, 0, null) : Color.BLACK;
		Stroke stroke = e.getStroke() != null ? e.getStroke() : scheme != null && scheme.getStroke(type) != null ? scheme.getStroke(type)
			: drawable != null && drawable.getStroke(0) != null ? drawable.getStroke(0) : new BasicStroke(1f);
		Path2D.Double path = new Path2D.Double();
		path.moveTo(points.get(0).x, points.get(0).y);
		for (Point p : points.subList(1, points.size()))
		{
			path.lineTo(p.x, p.y);
		}
		g.setPaint(paint);
		g.setStroke(stroke);
		g.draw(path);
		if (!e.isHideArrow())
		{
			// The 1 px stroke set here stays on g after the arrow head is filled.
			g.setStroke(new BasicStroke(1f));
			g.fill(arrow(points));
		}
		String title = e.getTitle(language);
		if (title != null && !title.isEmpty())
		{
			// Edge label colour is the edge's own, else the scheme's label colour for its type,
			// else black.
			Color color = e.getLabelColor() != null ? e.getLabelColor() : scheme == null ? null : scheme.getLabelColor(type);
			GraphicsDrawableRenderer.drawText(g, title, font(e.getLabelFont()), color != null ? color : Color.BLACK, e.getLabelBounds(language),
				TextHorizontalAlign.CENTER, TextVerticalAlign.MIDDLE);
		}
	}

	/**
	 * The arrow head at the last of the points, along the last segment.
	 */
	static Path2D arrow(List<Point> points)
	{
		Point a = points.get(points.size() - 2);
		Point b = points.get(points.size() - 1);
		// Direction of the last segment. The two wings lie 0.4 rad either side of the reversed
		// direction, each ARROW long: a segment pointing right (angle 0) gives wings near (b.x -
		// 9.2, b.y ± 3.9). Two equal last points give atan2(0,0) = 0, a head pointing right.
		double angle = Math.atan2(b.y - a.y, b.x - a.x);
		Path2D.Double arrow = new Path2D.Double();
		arrow.moveTo(b.x, b.y);
		arrow.lineTo(b.x - ARROW * Math.cos(angle - 0.4), b.y - ARROW * Math.sin(angle - 0.4));
		arrow.lineTo(b.x - ARROW * Math.cos(angle + 0.4), b.y - ARROW * Math.sin(angle + 0.4));
		arrow.closePath();
		return arrow;
	}

	private static Drawable edgeDrawable(EdgeType type)
	{
		// Factories are tried in getServices order, highest ranked first, and the first that
		// supports the type makes the drawable; with none, renderEdge falls back to the scheme and
		// the defaults.
		for (DrawableFactory f : ExtensionFramework.getServices(DrawableFactory.class))
		{
			if (f.supportsEdgeType(type))
			{
				return f.createDrawable(type);
			}
		}
		return null;
	}
}
