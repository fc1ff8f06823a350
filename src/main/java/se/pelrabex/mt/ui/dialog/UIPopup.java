package se.pelrabex.mt.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * The base of the program's popup editors: a popup that holds a panel (laid out with a BorderLayout) and closes
 * when the user clicks elsewhere.
 */
public class UIPopup extends JPopupMenu
{
	public UIPopup()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(UIColorScheme.PELRABEX_TOOLBAR_BORDER_COLOR),
				BorderFactory.createEmptyBorder(6, 6, 6, 6)));
		setFocusable(true);
	}
}
