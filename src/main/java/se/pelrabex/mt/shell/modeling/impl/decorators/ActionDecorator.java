/*
 * Draws a badge on the top-right corner of each visible revision-locked symbol and turns a press
 * on a badge into the unlock-or-edit popup. badge() is the single source of the badge rectangle
 * for painting, cursor and hit testing, so the three stay in step, and it returns null for
 * unlocked symbols, which vertexAt skips. editLockedSymbol wraps the store's revision operation so
 * that the page reloads after it runs when the operation touched the model shown.
 */
package se.pelrabex.mt.shell.modeling.impl.decorators;

import galvovan.language.Babel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTRevisionOperation;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingView;
import se.pelrabex.mt.shell.modeling.impl.LockedSymbolEditor;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Shows the lock badge on symbols under revision lock; clicking the badge (or editing the label) opens the editor of
 * revision-locked symbols.
 */
public class ActionDecorator extends ViewDecorator
{
	/**
	 * Badge side in model units; the badge is centred on the symbol's top-right corner.
	 */
	private static final int BADGE = 14;
	private final DefaultModelingController controller;
	private final DefaultModelingView view;
	private QuickDrawDecorator quickDrawDecorator;

	public ActionDecorator(DefaultModelingController controller, DefaultModelingView view)
	{
		this.controller = controller;
		this.view = view;
	}

	public void setQuickDrawDecorator(QuickDrawDecorator quickDrawDecorator)
	{
		this.quickDrawDecorator = quickDrawDecorator;
	}

	private static Rectangle badge(MTCompleteVertex v)
	{
		if (!v.getSymbol().isRevisionLocked())
		{
			return null;
		}
		Rectangle b = v.getBounds();
		// Half the badge sticks out past the corner: bounds (100,50,80,40) give a badge at
		// (173,43), 14 by 14.
		return new Rectangle(b.x + b.width - BADGE / 2, b.y - BADGE / 2, BADGE, BADGE);
	}

	@Override
	public boolean isActive()
	{
		return true;
	}

	@Override
	public Cursor getCursor(Point p)
	{
		// HAND over any badge, else null so the cursor is left to others.
		return vertexAt(controller.getModel().getVisibleVertices(), ActionDecorator::badge, p) != null ? HAND : null;
	}

	@Override
	public boolean mousePressed(Point p)
	{
		MTCompleteVertex vertex = vertexAt(controller.getModel().getVisibleVertices(), ActionDecorator::badge, p);
		if (vertex != null)
		{
			editLockedSymbol(vertex);
		}
		// A press on a badge is consumed; a press anywhere else passes on.
		return vertex != null;
	}

	@Override
	public void paint(Graphics2D g2)
	{
		g2.setStroke(new BasicStroke(1.5f));
		for (MTCompleteVertex v : controller.getModel().getVisibleVertices())
		{
			Rectangle r = badge(v);
			if (r != null)
			{
				g2.setColor(UIColorScheme.BRAND_ORANGE);
				g2.fillOval(r.x, r.y, r.width, r.height);
				g2.setColor(Color.WHITE);
				// The white arc and the rectangle below it form the lock glyph on the orange disc,
				// with offsets that keep both inside the 14-unit badge.
				g2.drawArc(r.x + 4, r.y + 2, r.width - 8, 8, 0, 180);
				g2.fillRect(r.x + 3, r.y + 6, r.width - 6, r.height - 9);
			}
		}
	}

	/**
	 * Offers to unlock a revision-locked symbol, or to edit its approved revision, in a popup at the symbol; an unlock
	 * that makes the page's model editable reloads it.
	 */
	public void editLockedSymbol(MTCompleteVertex vertex)
	{
		MTRevisionOperation op;
		try
		{
			op = ExtensionFramework.getStore().getCurrentWorkspace().createRevisionOperation(vertex.getSymbol());
		}
		catch (MTAccessException ex)
		{
			// When the store refuses the revision operation, the user sees the error and no popup
			// opens.
			view.showErrorMessage(Babel.getInstance().getLanguageBundle().getString("ActionDecorator.unlockError"), ex.getMessage());
			return;
		}
		MTRevisionOperation reloading = new MTRevisionOperation()
		{
			@Override
			public Collection<?> getModels()
			{
				return op.getModels();
			}

			@Override
			public void performOperation(String comment) throws Exception
			{
				op.performOperation(comment);
				// A reload is needed only when the changed models include the model this page
				// shows.
				if (op.getModels().contains(controller.getModel().getModelData()))
				{
					// invokeLater runs the reload on the Swing event thread after performOperation
					// has returned.
					SwingUtilities.invokeLater(controller.getModel()::reload);
				}
			}
		};
		JPopupMenu popup = new JPopupMenu();
		// The editor gets a callback that hides the popup, so it can close itself when it is done.
		popup.add(new LockedSymbolEditor(vertex.getSymbol(), reloading, () -> popup.setVisible(false)));
		Rectangle bounds = vertex.getBounds();
		// The symbol's centre is converted from model units to the view component's coordinates,
		// which JPopupMenu.show expects.
		Point p = view.getViewPoint(new Point((int) bounds.getCenterX(), (int) bounds.getCenterY()));
		popup.show(view.getViewComponent(), p.x, p.y);
	}
}
