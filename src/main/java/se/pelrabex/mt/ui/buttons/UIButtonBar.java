package se.pelrabex.mt.ui.buttons;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * A vertical bar of toggle buttons of which one is selected; an action's icon is its SMALL_ICON or the 24 pixel
 * icon named by its "iconName" value.
 */
public class UIButtonBar extends JPanel
{
	private final ButtonGroup group = new ButtonGroup();

	public UIButtonBar()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}

	public AbstractButton addButton(Action action)
	{
		final JToggleButton button = new JToggleButton(action);
		// An explicit SMALL_ICON wins. The name "a.png" is loaded as icon:t24/a.png.
		if (action.getValue(Action.SMALL_ICON) == null && action.getValue("iconName") != null)
		{
			button.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/" + action.getValue("iconName"))));
		}
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setAlignmentX(Component.CENTER_ALIGNMENT);
		button.setFocusable(false);
		// The button stretches to the bar's width but keeps its own height.
		button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getPreferredSize().height));
		group.add(button);
		// The 2-pixel gap goes only between buttons, not before the first.
		if (getComponentCount() > 0)
		{
			add(Box.createVerticalStrut(2));
		}
		add(button);
		return button;
	}

	/**
	 * Selects the first button without running its action.
	 */
	public void setFirstSelected()
	{
		if (group.getElements().hasMoreElements())
		{
			// setSelected changes only the model and fires no ActionEvent. The group gives a fresh
			// enumeration on each call.
			group.getElements().nextElement().setSelected(true);
		}
	}
}
