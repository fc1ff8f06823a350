package se.pelrabex.mt.shell.modeling.impl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import se.pelrabex.extensions.ui.ModelingAction;
import se.pelrabex.extensions.ui.ModelingActionGroup;

/**
 * The toolbar of a modelling page: one section per action group. An action with a {@link #TOOL_ID} is a tool (a symbol to
 * place, or the relation tool "RELATION") shown as a toggle button that the view selects; an action with a selected state
 * is a toggle; a tool's accelerator selects it from the keyboard.
 */
public class ModelingToolbar extends JToolBar
{
	/** The action property holding the id of a tool. */
	public static final String TOOL_ID = "ModelingToolbar.toolId";

	/**
	 * The tool buttons by tool id, so that select() and cancelSelect() can reach them. Each
	 * setupToolBar() rebuilds this map.
	 */
	private final Map<String, AbstractButton> tools = new HashMap<String, AbstractButton>();
	/**
	 * Only tools whose accelerator is a KeyStroke appear here. The keystroke maps to the tool's
	 * action, not to its button.
	 */
	private final Map<KeyStroke, Action> keySelectors = new HashMap<KeyStroke, Action>();

	/**
	 * The button texts come from the actions; the bundle is the page's language bundle.
	 */
	public ModelingToolbar(ResourceBundle resources)
	{
		setFloatable(false);
		setRollover(true);
		// FlowLayout has no gaps, so the row wrapping worked out in getPreferredSize() matches
		// what the layout places.
		setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
	}

	/**
	 * The buttons wrap onto more rows when the page is narrower than one row.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		Dimension row = super.getPreferredSize();
		int width = getParent() == null ? 0 : getParent().getWidth();
		// Before the parent has a width, or when everything fits on one row, the single-row size
		// is kept.
		if (width <= 0 || row.width <= width)
		{
			return row;
		}
		Insets insets = getInsets();
		int x = 0, rowHeight = 0, height = insets.top + insets.bottom;
		for (Component c : getComponents())
		{
			Dimension size = c.getPreferredSize();
			// The x > 0 test puts a button wider than the row on a row of its own instead of
			// opening an empty row. For example, with a width of 100 and buttons of 60, 60 and 60,
			// there are three rows.
			if (x > 0 && x + size.width > width - insets.left - insets.right)
			{
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += size.width;
			rowHeight = Math.max(rowHeight, size.height);
		}
		// The loop adds a row's height only when it wraps, so the last row's height is added here.
		return new Dimension(width, height + rowHeight);
	}

	/**
	 * Replaces the buttons with those of the groups; the actions of nested groups are shown in their group's section.
	 */
	public void setupToolBar(List<ModelingActionGroup> groups)
	{
		removeAll();
		tools.clear();
		keySelectors.clear();
		for (ModelingActionGroup group : groups)
		{
			// Separators go only between groups, never before the first one.
			if (getComponentCount() > 0)
			{
				addSeparator();
			}
			addActions(group.getChildren());
		}
		revalidate();
		repaint();
	}

	private void addActions(List<ModelingAction> actions)
	{
		for (ModelingAction modelingAction : actions)
		{
			if (modelingAction instanceof ModelingActionGroup)
			{
				// Nested groups are flattened into the current section with no separator.
				addActions(((ModelingActionGroup) modelingAction).getChildren());
				continue;
			}
			Action action = modelingAction.getSwingAction();
			Object id = action.getValue(TOOL_ID);
			AbstractButton button;
			if (id != null)
			{
				button = new JToggleButton(action);
				// A later tool with the same id takes the map entry, and select() then reaches
				// only that button.
				tools.put(id.toString(), button);
				Object ks = action.getValue(Action.ACCELERATOR_KEY);
				if (ks instanceof KeyStroke)
				{
					keySelectors.put((KeyStroke) ks, action);
				}
			}
			else if (action.getValue(Action.SELECTED_KEY) != null)
			{
				button = new JToggleButton(action);
			}
			else
			{
				button = new JButton(action);
			}
			// Clicking a button leaves the keyboard focus where it was.
			button.setFocusable(false);
			// Buttons are icon only when the action has a small icon; otherwise the text shows.
			button.setHideActionText(action.getValue(Action.SMALL_ICON) != null);
			add(button);
		}
	}

	/**
	 * Shows the tool with the id as the selected one.
	 */
	public void select(String id)
	{
		for (Map.Entry<String, AbstractButton> tool : tools.entrySet())
		{
			// An unknown or null id leaves every tool unselected.
			tool.getValue().setSelected(tool.getKey().equals(id));
		}
	}

	/**
	 * Shows no tool as selected.
	 */
	public void cancelSelect()
	{
		for (AbstractButton button : tools.values())
		{
			button.setSelected(false);
		}
	}

	/**
	 * True only for the keystroke of an enabled tool.
	 */
	public boolean isKeySelector(KeyStroke ks)
	{
		Action action = keySelectors.get(ks);
		return action != null && action.isEnabled();
	}

	/**
	 * Runs the enabled tool selected by the keystroke.
	 */
	public void selectWithKey(KeyStroke ks)
	{
		Action action = keySelectors.get(ks);
		if (action != null && action.isEnabled())
		{
			// The event has this toolbar as its source and a null command.
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		}
	}
}
