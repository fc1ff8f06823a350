package se.pelrabex.mt.ui.tabs.nicetabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The component of a tab: icon and title (with "*" while unsaved) and, when closable, a close button; mouse events
 * on it go on to the tabbed pane, so that a click still selects the tab.
 */
public class DefaultTabComponent extends JPanel
{
	private final JLabel label = new JLabel()
	{
		@Override
		public Color getForeground()
		{
			// Asked on each paint, so the colour follows the selection without any listener.
			return selectedForeground != null && isSelectedTab() ? selectedForeground : super.getForeground();
		}
	};

	private final boolean attached;

	private String title;

	private boolean dirty;

	private Color selectedForeground;

	public DefaultTabComponent(String title, String tooltip, Icon icon, boolean closable, boolean attached)
	{
		// Four pixels between the title and the close button, and no vertical gap.
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		this.attached = attached;
		this.title = title;
		setOpaque(false);
		label.setIcon(icon);
		add(label);
		if (closable)
		{
			final JButton close = new JButton("\u00d7");
			close.setBorder(BorderFactory.createEmptyBorder());
			close.setContentAreaFilled(false);
			// Not focusable, so a click on it does not take the focus from the tab's content.
			close.setFocusable(false);
			close.setPreferredSize(new Dimension(16, 16));
			close.addActionListener(e -> closeRequested());
			add(close);
		}
		setToolTipText(tooltip);
		showTitle();
		// Without forwarding, the panel would keep the mouse events, so the tab under it could not
		// be selected, dragged or middle-clicked.
		final MouseAdapter forward = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				forward(e);
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				forward(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				forward(e);
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				forward(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				forward(e);
			}
		};
		addMouseListener(forward);
		addMouseMotionListener(forward);
		addMouseWheelListener(forward);
	}

	/**
	 * True for a tab that the user cannot close.
	 */
	public boolean isAttached()
	{
		return attached;
	}

	public void setTitle(String title)
	{
		this.title = title;
		showTitle();
	}

	public void setIcon(Icon icon)
	{
		label.setIcon(icon);
	}

	/**
	 * Marks the tab as unsaved.
	 */
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
		showTitle();
	}

	/**
	 * The colour of the title while the tab is selected.
	 */
	public void setSelectedForeground(Color color)
	{
		selectedForeground = color;
		repaint();
	}

	/**
	 * Called by the close button; removes the tab from its tabbed pane.
	 */
	public void closeRequested()
	{
		final JTabbedPane pane = getTabbedPane();
		// The component may already have left the pane; indexOfTabComponent then gives -1.
		if (pane != null && pane.indexOfTabComponent(this) >= 0)
		{
			pane.removeTabAt(pane.indexOfTabComponent(this));
		}
	}

	private void showTitle()
	{
		// The star is only shown and never stored in title, so setTitle and setDirty work in any
		// order.
		label.setText(dirty ? "*" + title : title);
	}

	private boolean isSelectedTab()
	{
		final JTabbedPane pane = getTabbedPane();
		// With no selected tab (-1) this is false, even for a component the pane does not find
		// (also -1).
		return pane != null && pane.getSelectedIndex() >= 0 && pane.indexOfTabComponent(this) == pane.getSelectedIndex();
	}

	private JTabbedPane getTabbedPane()
	{
		return (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
	}

	private void forward(MouseEvent e)
	{
		final JTabbedPane pane = getTabbedPane();
		if (pane != null)
		{
			// Converted to pane coordinates, so the pane finds this tab under the point.
			pane.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, pane));
		}
	}
}
