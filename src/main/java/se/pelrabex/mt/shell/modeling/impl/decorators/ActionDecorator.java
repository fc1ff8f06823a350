package se.pelrabex.mt.shell.modeling.impl.decorators;

import galvovan.language.Babel;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPopupMenu;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTRevisionOperation;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingController;
import se.pelrabex.mt.shell.modeling.impl.DefaultModelingView;
import se.pelrabex.mt.shell.modeling.impl.LockedSymbolEditor;

/**
 * Shows action handles around the hovered symbol (the handles come with issue 9) and the editor of revision-locked symbols.
 */
public class ActionDecorator extends ViewDecorator
{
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

	/**
	 * Offers to unlock a revision-locked symbol, or to edit its approved revision, in a popup at the symbol.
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
			view.showErrorMessage(Babel.getInstance().getLanguageBundle().getString("ActionDecorator.unlockError"), ex.getMessage());
			return;
		}
		JPopupMenu popup = new JPopupMenu();
		popup.add(new LockedSymbolEditor(vertex.getSymbol(), op, () -> popup.setVisible(false)));
		Rectangle bounds = vertex.getBounds();
		Point p = view.getViewPoint(new Point((int) bounds.getCenterX(), (int) bounds.getCenterY()));
		popup.show(view.getViewComponent(), p.x, p.y);
	}
}
