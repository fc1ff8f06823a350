package se.pelrabex.mt.ui.buttons;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A panel with a bar of page buttons on the left and the page that is shown on the right.
 */
public class UIButtonBarContainer extends JPanel
{
	private final UIButtonBar buttonBar = new UIButtonBar();

	private final JSeparator separator = new JSeparator(SwingConstants.VERTICAL);

	private final JPanel left = new JPanel(new BorderLayout());

	private Component view;

	public UIButtonBarContainer()
	{
		super(new BorderLayout());
		left.add(buttonBar, BorderLayout.CENTER);
		left.add(separator, BorderLayout.EAST);
		add(left, BorderLayout.WEST);
	}

	public UIButtonBar getButtonBar()
	{
		return buttonBar;
	}

	/**
	 * Shows the component as the page.
	 */
	public void setViewComponent(Component component)
	{
		// Only one page is in the centre at a time: the old page is removed before the new one is
		// added, and null leaves the centre empty.
		if (view != null)
		{
			remove(view);
		}
		view = component;
		if (view != null)
		{
			add(view, BorderLayout.CENTER);
		}
		// Adding or removing a child after the panel is shown needs a new layout and a repaint to
		// appear.
		revalidate();
		repaint();
	}

	public void setSeparatorVisible(boolean visible)
	{
		separator.setVisible(visible);
	}
}
