package se.pelrabex.mt.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * The base of the program's popup editors: a popup that holds a panel (laid out with a BorderLayout) and closes
 * when the user clicks elsewhere. It stays open while the list of one of its combo boxes is open, and while kept open
 * (for a dialog it opens).
 */
public class UIPopup extends JPopupMenu
{
	private boolean keepOpen;

	private final PopupMenuListener comboListener = new PopupMenuListener()
	{
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			// Set directly rather than through setKeepOpen, so the selection path is not reset
			// while the combo list is opening.
			keepOpen = true;
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
			// Released only after the current event has been handled, so the click that closed the
			// list does not also close this popup.
			SwingUtilities.invokeLater(() -> setKeepOpen(false));
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e)
		{
		}
	};

	public UIPopup()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(UIColorScheme.PELRABEX_TOOLBAR_BORDER_COLOR),
				BorderFactory.createEmptyBorder(6, 6, 6, 6)));
		setFocusable(true);
	}

	/**
	 * Keeps the popup open while another window has the input; when released, it closes again on a click elsewhere.
	 */
	public void setKeepOpen(boolean keepOpen)
	{
		this.keepOpen = keepOpen;
		if (!keepOpen && isVisible())
		{
			// Making this popup the selected path again means a later click elsewhere closes it
			// through menuSelectionChanged.
			MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] { this });
		}
	}

	@Override
	public void menuSelectionChanged(boolean isIncluded)
	{
		// Leaving the selection path hides the popup; while it is kept open that is ignored.
		if (isIncluded || !keepOpen)
		{
			super.menuSelectionChanged(isIncluded);
		}
	}

	/**
	 * Shows the popup at the point of the invoker; when the invoker is no longer showing (its page was left), in the
	 * middle of its window.
	 */
	@Override
	public void show(Component invoker, int x, int y)
	{
		// Done on each show, so combo boxes added since the last show are watched too.
		watchCombos(this);
		if (!invoker.isShowing())
		{
			Window window = SwingUtilities.getWindowAncestor(invoker);
			if (!(window instanceof RootPaneContainer) || !window.isShowing())
			{
				// With no showing window to fall back on, the popup is not shown at all.
				return;
			}
			invoker = ((RootPaneContainer) window).getRootPane();
			// Centred on the root pane: a 600x400 pane and a 200x100 popup give x=200, y=150.
			x = (invoker.getWidth() - getPreferredSize().width) / 2;
			y = (invoker.getHeight() - getPreferredSize().height) / 2;
		}
		super.show(invoker, x, y);
	}

	private void watchCombos(Container c)
	{
		for (Component child : c.getComponents())
		{
			// Removed first so that a combo box never gets the listener twice over repeated shows.
			if (child instanceof JComboBox)
			{
				((JComboBox<?>) child).removePopupMenuListener(comboListener);
				((JComboBox<?>) child).addPopupMenuListener(comboListener);
			}
			else if (child instanceof Container)
			{
				watchCombos((Container) child);
			}
		}
	}
}
