package galvovan.sidebars.layersidebar;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A check box with three states, each shown by its own icon.
 */
public class TriCheckbox extends JLabel
{
	private final Icon trueIcon;
	private final Icon falseIcon;
	private final Icon trulseIcon;
	private TriBoolean value = TriBoolean.TRUE;

	public TriCheckbox(Icon trueIcon, Icon falseIcon, Icon trulseIcon)
	{
		this.trueIcon = trueIcon;
		this.falseIcon = falseIcon;
		this.trulseIcon = trulseIcon;
		setHorizontalAlignment(SwingConstants.CENTER);
		setValue(TriBoolean.TRUE);
	}

	public TriBoolean getValue()
	{
		return value;
	}

	public void setValue(TriBoolean value)
	{
		this.value = value;
		setIcon(iconFor(value));
	}

	/**
	 * The icon that shows the given state.
	 */
	public Icon iconFor(TriBoolean state)
	{
		switch (state)
		{
			case FALSE:
				return falseIcon;
			case TRULSE:
				return trulseIcon;
			default:
				return trueIcon;
		}
	}
}
