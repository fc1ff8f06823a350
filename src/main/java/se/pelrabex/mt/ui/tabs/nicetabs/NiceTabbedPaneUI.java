/*
 * Adds mouse handling to the basic tab look: a left press records the tab under the pointer,
 * dragging over another tab moves the recorded tab there, and a middle release closes a closable
 * tab. Both features stay off until their setters turn them on.
 */
package se.pelrabex.mt.ui.tabs.nicetabs;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * A tabbed pane look whose tabs can be dragged to a new place (moveTabs) and closed with a middle click
 * (defaultCloseable, for tabs whose DefaultTabComponent has a close button).
 */
public class NiceTabbedPaneUI extends BasicTabbedPaneUI
{
	private boolean moveTabs;

	private boolean defaultCloseable;

	/**
	 * Index of the tab being dragged, or -1 when no left press started on a tab.
	 */
	private int dragged = -1;

	private final MouseAdapter mouse = new MouseAdapter()
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			dragged = SwingUtilities.isLeftMouseButton(e) ? tabForCoordinate(tabPane, e.getX(), e.getY()) : -1;
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{
			final int target = tabForCoordinate(tabPane, e.getX(), e.getY());
			if (moveTabs && dragged >= 0 && target >= 0 && target != dragged)
			{
				moveTab(dragged, target);
				// Follows the moved tab, so a drag from tab 0 across tabs 1 and 2 first moves it
				// to 1, then from 1 to 2.
				dragged = target;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// Any release ends the drag, whichever button it was.
			dragged = -1;
			if (defaultCloseable && SwingUtilities.isMiddleMouseButton(e))
			{
				final int index = tabForCoordinate(tabPane, e.getX(), e.getY());
				final Component tab = index < 0 ? null : tabPane.getTabComponentAt(index);
				// Attached tabs and tabs without a DefaultTabComponent are left open.
				if (tab instanceof DefaultTabComponent && !((DefaultTabComponent) tab).isAttached())
				{
					((DefaultTabComponent) tab).closeRequested();
				}
			}
		}
	};

	public void setMoveTabs(boolean moveTabs)
	{
		this.moveTabs = moveTabs;
	}

	public void setDefaultCloseable(boolean defaultCloseable)
	{
		this.defaultCloseable = defaultCloseable;
	}

	/**
	 * The place of the component's tab among the tabs.
	 */
	public static int getOrderFor(JTabbedPane pane, Component component)
	{
		return pane.indexOfComponent(component);
	}

	@Override
	protected void installListeners()
	{
		super.installListeners();
		tabPane.addMouseListener(mouse);
		tabPane.addMouseMotionListener(mouse);
	}

	@Override
	protected void uninstallListeners()
	{
		tabPane.removeMouseListener(mouse);
		tabPane.removeMouseMotionListener(mouse);
		super.uninstallListeners();
	}

	private void moveTab(int from, int to)
	{
		// removeTabAt drops the tab's title, icon, tip and tab component, so they are saved first
		// and put back at the new index.
		final Component component = tabPane.getComponentAt(from);
		final String title = tabPane.getTitleAt(from);
		final Icon icon = tabPane.getIconAt(from);
		final String tip = tabPane.getToolTipTextAt(from);
		final Component tab = tabPane.getTabComponentAt(from);
		tabPane.removeTabAt(from);
		tabPane.insertTab(title, icon, component, tip, to);
		tabPane.setTabComponentAt(to, tab);
		// Selects the moved tab so it stays the selected one while it is dragged.
		tabPane.setSelectedIndex(to);
	}
}
