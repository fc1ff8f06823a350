package se.pelrabex.mt.shell.modeling;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;

/**
 * The view of one diagram page: painting, coordinates (model units = view pixels / scale), scrolling and prototypes.
 */
public interface ModelingView
{
	void setDropTarget(MTDataObject dropTarget);

	void setDropStarted(boolean started);

	Rectangle getCurrentViewRect();

	/**
	 * Model units times the scale; at scale 2, 10 model units are 20 view units, and getModelUnits
	 * turns them back into 10.
	 */
	int getViewUnits(int modelUnits);

	int getModelUnits(int viewUnits);

	Point getModelPoint(Point viewPoint);

	Point getViewPoint(Point modelPoint);

	Rectangle getViewRect(Rectangle modelRect);

	Rectangle getModelRect(Rectangle viewRect);

	Point getScrollValue();

	void setScrollValue(Point p);

	void scrollView(boolean horizontal, int viewUnits);

	void scrollViewInScrollbarUnits(boolean horizontal, int units);

	void showErrorMessage(String title, String message);

	/** Shows the symbol being placed; null clears it. */
	void setSymbolPrototype(SymbolVariant prototype, Rectangle bounds);

	/** Shows the relation being drawn; null clears it. */
	void setEdgePrototype(EdgePrototype prototype);

	void refresh();

	void dispose();

	/** The component that paints the diagram and receives the mouse and keys. */
	JComponent getViewComponent();

	Icon transformSymbolIcon(SymbolVariant variant, Icon icon);

	void showContextActions(String title, List<ModelingAction> actions, Point p);

	void setToolbarActions(List<ModelingActionGroup> groups);
}
