package se.pelrabex.mt.shell.modeling.impl.decorators;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import se.pelrabex.extensions.drawable.DrawableIconFactory;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;
import se.pelrabex.extensions.type.rule.ModelingRules;

/**
 * An interactive overlay of a modelling view. The view paints it while it is active; the controller hands it the mouse and
 * key input first, in model coordinates. The defaults do nothing and consume nothing.
 */
public abstract class ViewDecorator
{
	/**
	 * Cursor returned by subclasses over clickable handles.
	 */
	protected static final Cursor HAND = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

	/**
	 * Empty rather than null until set, so subclasses can iterate over them right away.
	 */
	private List<ModelingLookAndFeel> lookAndFeels = Collections.emptyList();
	private List<ModelingRules> modelingRules = Collections.emptyList();

	/**
	 * Ignored by default.
	 */
	public void setIconFactory(DrawableIconFactory iconFactory)
	{
	}

	protected List<ModelingLookAndFeel> getLookAndFeels()
	{
		return lookAndFeels;
	}

	public void setLookAndFeels(List<ModelingLookAndFeel> lookAndFeels)
	{
		this.lookAndFeels = lookAndFeels;
	}

	protected List<ModelingRules> getModelingRules()
	{
		return modelingRules;
	}

	public void setModelingRules(List<ModelingRules> modelingRules)
	{
		this.modelingRules = modelingRules;
	}

	/**
	 * Whether the decorator has something to show now; only active decorators are painted.
	 */
	public boolean isActive()
	{
		return false;
	}

	/**
	 * Whether the decorator shows its overlay for the vertex.
	 */
	public boolean isHovering(MTCompleteVertex vertex)
	{
		return false;
	}

	/**
	 * The cursor over the point, or null when the decorator has no opinion.
	 */
	public Cursor getCursor(Point p)
	{
		return null;
	}

	/**
	 * Paints the overlay on the view's graphics, scaled to model units.
	 */
	public void paint(Graphics2D g2)
	{
	}

	public void mouseMoved(Point p)
	{
	}

	/**
	 * Returns true when the decorator consumes the press.
	 */
	public boolean mousePressed(Point p)
	{
		return false;
	}

	public void mouseReleased(Point p)
	{
	}

	/**
	 * Returns true when the decorator consumes the key.
	 */
	public boolean keyPressed(KeyEvent e)
	{
		return false;
	}

	/**
	 * The default holds no hover state to clear.
	 */
	public void stopHover()
	{
	}

	/**
	 * The first of the vertices whose area (null for none) holds the point, or null.
	 */
	protected static MTCompleteVertex vertexAt(Collection<MTCompleteVertex> vertices, Function<MTCompleteVertex, Rectangle> area, Point p)
	{
		// Vertices are tried in iteration order, so the first one wins where areas overlap.
		for (MTCompleteVertex v : vertices)
		{
			Rectangle r = area.apply(v);
			if (r != null && r.contains(p))
			{
				return v;
			}
		}
		return null;
	}
}
