package galvovan.sidebars.layersidebar;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A check box with three states, each shown by its own glyph.
 */
public class TriCheckbox extends JLabel
{
	private TriBoolean value = TriBoolean.TRUE;

	public TriCheckbox(Icon trueIcon, Icon falseIcon, Icon trulseIcon)
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		// setValue also sets the glyph text, so a new box already shows TRUE.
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
		// Any state other than TRUE or FALSE, null included, gets the half circle.
		return state == TriBoolean.TRUE ? "\u25CF" : state == TriBoolean.FALSE ? "\u25CB" : "\u25D0";
	}
}
