package se.pelrabex.extensions.ui.widgets;

import java.util.List;

import javax.swing.JPopupMenu;

import se.pelrabex.extensions.ui.ModelingAction;

/**
 * Builds popup menus from modeling actions and their groups.
 */
public interface MenuBuilderWidget
{
	JPopupMenu createPopupMenu(String title, List<ModelingAction> actions);
}
