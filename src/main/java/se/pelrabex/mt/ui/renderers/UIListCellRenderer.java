package se.pelrabex.mt.ui.renderers;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer with some padding that knows which row the mouse is over.
 */
public class UIListCellRenderer extends DefaultListCellRenderer
{
	/**
	 * Client property key whose value is the hovered row, -1 for none; its presence also marks a
	 * list as already tracked.
	 */
	private static final String HOVER = "UIListCellRenderer.hover";

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		// Called on every render, but the listeners are added only once per list.
		track(list);
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Set after super, which would otherwise replace it with its own focus or no-focus border.
		setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
		return this;
	}

	/**
	 * True when the mouse is over the row of the list.
	 */
	protected boolean isHover(JList list, int index)
	{
		track(list);
		final Object hover = list.getClientProperty(HOVER);
		return index >= 0 && hover instanceof Integer && (Integer) hover == index;
	}

	/**
	 * Keeps the row under the mouse in a client property of the list, once per list.
	 */
	private static void track(JList list)
	{
		if (list.getClientProperty(HOVER) != null)
		{
			return;
		}
		list.putClientProperty(HOVER, -1);
		final MouseAdapter tracker = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				setHover(list, rowAt(list, e.getPoint()));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				setHover(list, -1);
			}
		};
		list.addMouseListener(tracker);
		list.addMouseMotionListener(tracker);
	}

	private static int rowAt(JList list, Point p)
	{
		final int index = list.locationToIndex(p);
		final Rectangle cell = index < 0 ? null : list.getCellBounds(index, index);
		// locationToIndex gives the nearest row even below the last one, so the point must lie
		// inside that cell.
		return cell != null && cell.contains(p) ? index : -1;
	}

	private static void setHover(JList list, int index)
	{
		// Repaints only when the hovered row changes, not on every mouse move.
		if (!Integer.valueOf(index).equals(list.getClientProperty(HOVER)))
		{
			list.putClientProperty(HOVER, index);
			list.repaint();
		}
	}
}
