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
		setText(glyph(value));
	}

	/**
	 * The character that shows the state (no icon files ship): a full, an empty or a half circle.
	 */
	public static String glyph(TriBoolean state)
	{
		return state == TriBoolean.TRUE ? "\u25CF" : state == TriBoolean.FALSE ? "\u25CB" : "\u25D0";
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
