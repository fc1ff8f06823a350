package se.pelrabex.extensions.ui;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A sidebar of the main window (for example the layers).
 */
public interface Sidebar
{
	/**
	 * Identifies the sidebar; the three icon getters give 32, 24 and 16 pixel sizes.
	 */
	String getID();

	String getTitle();

	/**
	 * The 32 pixel icon.
	 */
	Icon getIcon();

	/**
	 * The 24 pixel icon.
	 */
	Icon getMediumIcon();

	/**
	 * The 16 pixel icon.
	 */
	Icon getSmallIcon();

	/**
	 * The settings of the sidebar, or null when it has none.
	 */
	SidebarSettings getSettings();

	JComponent getContent();

	void dispose();

	void focusLost();
}
