package se.pelrabex.extensions.ui;

import java.util.Collection;

import javax.swing.JMenuItem;

/**
 * A service that adds items to the help menu.
 */
public interface HelpActionProvider
{
	/**
	 * The menu items that this provider adds to the help menu.
	 */
	Collection<? extends JMenuItem> getHelpItems();
}
