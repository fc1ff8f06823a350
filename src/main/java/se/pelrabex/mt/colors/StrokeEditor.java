/*
 * Edits a colour and a BasicStroke built from a chosen width and style. The colour field, the
 * width combo and the style combo all end in setStroke, which stores both values, syncs the
 * controls and fires the property. A guard flag keeps control updates made by setStroke from being
 * read back as user choices.
 */
package se.pelrabex.mt.colors;

import galvovan.language.Babel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edits a colour and a stroke (a symbol's border or an edge's line); fires "custom-stroke" when either changes, null
 * values meaning the defaults.
 */
public class StrokeEditor extends JPanel
{
	private static final ResourceBundle BUNDLE = Babel.getInstance().getLanguageBundle();

	/**
	 * Offered after a leading "default" entry; other widths are appended when setStroke meets
	 * them.
	 */
	private static final Float[] WIDTHS = { 0.5f, 1f, 1.5f, 2f, 3f, 4f, 6f };

	private final JLabel title = new JLabel();

	private final ColorField colorField;

	private final JComboBox<Object> width = new JComboBox<>();

	private final JComboBox<String> style = new JComboBox<>(new String[] { BUNDLE.getString("StrokeEditor.solid"),
		BUNDLE.getString("StrokeEditor.dashed"), BUNDLE.getString("StrokeEditor.dotted") });

	private boolean colorMandatory;

	/**
	 * True while setStroke changes the combos, whose action listeners would otherwise re-enter
	 * strokeChosen with half-updated state.
	 */
	private boolean updating;

	private Color color;

	private BasicStroke stroke;

	/**
	 * @param showColor
	 *            if the colour can be edited
	 */
	public StrokeEditor(final boolean showColor)
	{
		super(new MigLayout("wrap 2"));
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		add(title, "span 2");
		// Clearing the colour while a colour is mandatory also drops the stroke back to the
		// default.
		colorField = new ColorField(BUNDLE.getString("StrokeEditor.color"), c -> setStroke(c, c == null && colorMandatory ? null : stroke));
		if (showColor)
		{
			add(new JLabel(BUNDLE.getString("StrokeEditor.color")));
			add(colorField);
		}
		add(new JLabel(BUNDLE.getString("StrokeEditor.width")));
		add(width);
		add(new JLabel(BUNDLE.getString("StrokeEditor.style")));
		add(style);
		// Index 0 holds a String, not a Float, which is how strokeChosen and setStroke tell the
		// default apart from a real width.
		width.addItem(BUNDLE.getString("ColorField.default"));
		for (final Float w : WIDTHS)
		{
			width.addItem(w);
		}
		// The listeners are attached after filling the combo, because adding the first item
		// selects it and would otherwise fire strokeChosen during construction.
		width.addActionListener(e -> strokeChosen());
		style.addActionListener(e -> strokeChosen());
	}

	public void setTitle(final String title)
	{
		this.title.setText(title);
	}

	/**
	 * Sets if a colour must be chosen whenever a stroke is.
	 */
	public void setColorMandatory(final boolean mandatory)
	{
		colorMandatory = mandatory;
	}

	private void strokeChosen()
	{
		if (updating)
		{
			return;
		}
		if (!(width.getSelectedItem() instanceof Float))
		{
			setStroke(color, null);
			return;
		}
		final float w = (Float) width.getSelectedItem();
		final int s = style.getSelectedIndex();
		// Width 2 gives a solid stroke, a dash pattern of {8, 4} for dashed, or {2, 4} for dotted.
		final BasicStroke chosen = s == 0 ? new BasicStroke(w)
				: new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, s == 1 ? new float[] { 4 * w, 2 * w } : new float[] { w, 2 * w }, 0f);
		// With a mandatory colour and none chosen yet, choosing a stroke also sets the colour to
		// black.
		setStroke(color == null && colorMandatory ? Color.BLACK : color, chosen);
	}

	/**
	 * Shows the colour and stroke, null meaning the defaults.
	 */
	public void setStroke(final Color color, final BasicStroke stroke)
	{
		this.color = color;
		this.stroke = stroke;
		updating = true;
		colorField.setColor(color);
		if (stroke == null)
		{
			width.setSelectedIndex(0);
			style.setSelectedIndex(0);
		}
		else
		{
			final Float w = stroke.getLineWidth();
			// Assumes the combo keeps its default model; a width such as 2.5 that is not in the
			// list is appended so it can be selected.
			if (((DefaultComboBoxModel<Object>) width.getModel()).getIndexOf(w) < 0)
			{
				width.addItem(w);
			}
			width.setSelectedItem(w);
			final float[] dash = stroke.getDashArray();
			// Reads the style back from the dash pattern: {8, 4} has a longer dash than gap and is
			// dashed; {2, 4} is dotted.
			style.setSelectedIndex(dash == null || dash.length < 2 ? 0 : dash[0] > dash[1] ? 1 : 2);
		}
		// The style has no meaning for the default stroke, so it is disabled while the width is
		// "default".
		style.setEnabled(stroke != null);
		updating = false;
		// A null old value makes the event fire on every call, including colour-only changes and
		// both values null.
		firePropertyChange("custom-stroke", null, stroke);
	}

	public Color getColor()
	{
		return color;
	}

	public BasicStroke getStroke()
	{
		return stroke;
	}
}
