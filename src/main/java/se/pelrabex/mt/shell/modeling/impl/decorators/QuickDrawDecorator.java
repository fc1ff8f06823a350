/*
 * Shows four arrows around the hovered editable symbol and turns presses on them into new symbols
 * or relations. mouseMoved chooses the hovered symbol, handle() and handleAt() place and hit-test
 * the arrows, and mousePressed remembers which arrow was pressed. mouseReleased tells a click, a
 * release on the same arrow, from a drag that ends elsewhere. hovered and pressed are the state
 * shared between these calls, and stopHover clears hovered and repaints.
 */
package se.pelrabex.mt.shell.modeling.impl.decorators;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.extensions.type.rule.MethodSupport;
import se.pelrabex.extensions.type.rule.ModelingLookAndFeel;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingModel;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingView;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Quick draw: arrows on the four sides of the hovered symbol. Clicking an arrow adds a connected symbol on that side (the
 * look and feel's preferred output, else one like the source); dragging from it starts a relation from that side.
 */
public class QuickDrawDecorator extends ViewDecorator
{
	private static final int SIZE = 12;
	/**
	 * Space in model units left between the source symbol and a symbol added by a click.
	 */
	private static final int GAP = 60;
	private final DefaultModelingController controller;
	private final DefaultModelingView view;
	private ActionDecorator actionDecorator;
	private MTCompleteVertex hovered;
	/**
	 * Direction of the pressed arrow, kept until the release decides between a click and a drag.
	 */
	private MethodSupport.Direction pressed;

	public QuickDrawDecorator(DefaultModelingController controller, DefaultModelingView view)
	{
		this.controller = controller;
		this.view = view;
	}

	public void setActionDecorator(ActionDecorator actionDecorator)
	{
		this.actionDecorator = actionDecorator;
	}

	private static Rectangle handle(Rectangle b, MethodSupport.Direction d)
	{
		int cx = (int) b.getCenterX() - SIZE / 2;
		int cy = (int) b.getCenterY() - SIZE / 2;
		switch (d)
		{
			case LEFT:
				return new Rectangle(b.x - SIZE - 4, cy, SIZE, SIZE);
			case RIGHT:
				return new Rectangle(b.x + b.width + 4, cy, SIZE, SIZE);
			case TOP:
				return new Rectangle(cx, b.y - SIZE - 4, SIZE, SIZE);
			default:
				// Arrows sit 4 units outside each side, centred on it. Bounds (100,50,80,40) give
				// LEFT (84,64), RIGHT (184,64), TOP (134,34) and BOTTOM (134,94), each 12 by 12;
				// any direction other than the first three gets the bottom arrow.
				return new Rectangle(cx, b.y + b.height + 4, SIZE, SIZE);
		}
	}

	private MethodSupport.Direction handleAt(Point p)
	{
		for (MethodSupport.Direction d : MethodSupport.Direction.values())
		{
			// Returns the first direction whose arrow holds the point, and null when no symbol is
			// hovered.
			if (hovered != null && handle(hovered.getBounds(), d).contains(p))
			{
				return d;
			}
		}
		return null;
	}

	@Override
	public boolean isActive()
	{
		return hovered != null;
	}

	@Override
	public boolean isHovering(MTCompleteVertex vertex)
	{
		return vertex != null && vertex.equals(hovered);
	}

	@Override
	public void mouseMoved(Point p)
	{
		if (hovered != null)
		{
			Rectangle around = hovered.getBounds();
			// Arrows reach 16 units beyond the symbol, so growing the bounds by 18 keeps the hover
			// while the pointer crosses to an arrow.
			around.grow(SIZE + 6, SIZE + 6);
			if (around.contains(p) && controller.getModel().getVisibleVertices().contains(hovered))
			{
				return;
			}
		}
		MTCompleteVertex v = controller.getModel().getVertex(p, false, Collections.<MTCompleteVertex>emptyList());
		// Arrows are offered only on an editable page, for symbols that are neither frozen nor
		// swimlanes; any other case clears the hover.
		hovered = v != null && controller.isEditable() && !v.isFrozen() && !controller.isSwimlane(v) ? v : null;
	}

	@Override
	public Cursor getCursor(Point p)
	{
		return handleAt(p) != null ? HAND : null;
	}

	@Override
	public void paint(Graphics2D g2)
	{
		g2.setColor(UIColorScheme.BRAND_TURQUOISE_MEDIUM);
		for (MethodSupport.Direction d : MethodSupport.Direction.values())
		{
			Rectangle r = handle(hovered.getBounds(), d);
			Polygon arrow = new Polygon();
			int x2 = r.x + r.width, y2 = r.y + r.height, mx = r.x + r.width / 2, my = r.y + r.height / 2;
			// Each triangle has its base on the side facing the symbol and its tip pointing away
			// from it.
			int[][] points = d == MethodSupport.Direction.LEFT ? new int[][] { { x2, r.y }, { x2, y2 }, { r.x, my } }
					: d == MethodSupport.Direction.RIGHT ? new int[][] { { r.x, r.y }, { r.x, y2 }, { x2, my } }
					: d == MethodSupport.Direction.TOP ? new int[][] { { r.x, y2 }, { x2, y2 }, { mx, r.y } }
					: new int[][] { { r.x, r.y }, { x2, r.y }, { mx, y2 } };
			for (int[] xy : points)
			{
				arrow.addPoint(xy[0], xy[1]);
			}
			g2.fill(arrow);
		}
	}

	@Override
	public boolean mousePressed(Point p)
	{
		pressed = handleAt(p);
		return pressed != null;
	}

	@Override
	public void mouseReleased(Point p)
	{
		// hovered and pressed are read before stopHover clears hovered.
		MTCompleteVertex source = hovered;
		MethodSupport.Direction d = pressed;
		pressed = null;
		stopHover();
		if (source == null || d == null)
		{
			return;
		}
		// Releasing outside the pressed arrow counts as a drag and starts a relation from that
		// side of the source.
		if (!handle(source.getBounds(), d).contains(p))
		{
			controller.placeRelation(source, d);
			return;
		}
		DefaultModelingModel model = (DefaultModelingModel) controller.getModel();
		// The click path asks the preferred look and feel's method support for the outputs of this
		// symbol type in this direction and uses the first. With no support or no outputs, the new
		// symbol copies the source's variant.
		Optional<MethodSupport> support = ModelingLookAndFeel.findPrio(getLookAndFeels(), model.getModelType(), l -> l.getMethodSupport(model.getModelData()));
		List<? extends MethodSupport.Output> outputs = support.isPresent() ? support.get().getPreferredOutputs(source.getType(), d) : Collections.emptyList();
		MethodSupport.Output output = outputs == null || outputs.isEmpty() ? null : outputs.get(0);
		SymbolVariant variant = output == null ? source.getVariant() : output.getTargetSymbolType().getVariants().get(0);
		EdgeType edgeType = output != null ? output.getEdgeType()
				: model.getEdgeTypes().stream().filter(t -> getModelingRules().stream().allMatch(r -> r.acceptRelation(model.getModelType(), t).isOk()))
						.findFirst().orElse(null);
		if (edgeType == null)
		{
			return;
		}
		Dimension size = controller.getSizeForVariant(variant);
		Rectangle b = source.getBounds();
		int x = (int) b.getCenterX() - size.width / 2, y = (int) b.getCenterY() - size.height / 2;
		x += d == MethodSupport.Direction.LEFT ? -(b.width + size.width) / 2 - GAP : d == MethodSupport.Direction.RIGHT ? (b.width + size.width) / 2 + GAP : 0;
		// The new symbol is centred on the source, then shifted by half of both sizes plus GAP. A
		// source (100,50,80,40) and a 60 by 30 symbol to the RIGHT give x = 140-30+70+60 = 240 and
		// y = 55, leaving 60 units between 180 and 240.
		y += d == MethodSupport.Direction.TOP ? -(b.height + size.height) / 2 - GAP : d == MethodSupport.Direction.BOTTOM ? (b.height + size.height) / 2 + GAP : 0;
		controller.addOutput(source, new Rectangle(x, y, size.width, size.height), variant, false, edgeType, output != null && output.isReverse(), 0, 0);
	}

	@Override
	public void stopHover()
	{
		hovered = null;
		// Repaints so the arrows vanish at once.
		view.repaint();
	}
}
