/*
 * A compact colour editor: a swatch button shows the current colour and opens the shared colour
 * chooser, and a reset button returns to the default. Both buttons update the field through
 * setColor and then report the new value to the consumer given at construction. Callers use
 * setColor to show a value without triggering that consumer.
 */
package se.pelrabex.mt.colors;

import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import se.pelrabex.mt.ui.colors.UIColorChooser;

/**
 * A colour swatch that opens the colour chooser, and a button that goes back to the default colour (null).
 */
class ColorField extends JPanel
{
	private final JButton swatch = new JButton();

	private final JButton reset = new JButton(Babel.getInstance().getLanguageBundle().getString("ColorField.reset"));

	private Color color;

	ColorField(final String title, final Consumer<Color> onChange)
	{
		super(new MigLayout("insets 0"));
		swatch.setIcon(new Icon()
		{
			@Override
			public void paintIcon(final Component c, final Graphics g, final int x, final int y)
			{
				// With a null colour the icon paints nothing and the swatch shows the localised
				// "default" text instead.
				if (color != null)
				{
					g.setColor(color);
					g.fillRect(x, y, getIconWidth(), getIconHeight());
					g.setColor(Color.GRAY);
					g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
				}
			}

			@Override
			public int getIconWidth()
			{
				return 48;
			}

			@Override
			public int getIconHeight()
			{
				return 16;
			}
		});
		swatch.addActionListener(e ->
		{
			final Color c = UIColorChooser.showDialog(this, title, color);
			// A null result, such as a cancelled chooser, or the same colour again changes nothing
			// and does not call the consumer.
			if (c != null && !c.equals(color))
			{
				setColor(c);
				onChange.accept(c);
			}
		});
		reset.addActionListener(e ->
		{
			setColor(null);
			onChange.accept(null);
		});
		add(swatch);
		add(reset);
		// Starting at null shows the default text and disables reset before any caller sets a
		// colour.
		setColor(null);
	}

	/**
	 * Shows the colour, null meaning the default, without telling the listener.
	 */
	void setColor(final Color color)
	{
		this.color = color;
		swatch.setText(color == null ? Babel.getInstance().getLanguageBundle().getString("ColorField.default") : null);
		// Reset is only usable when there is a colour to clear and the field itself is enabled;
		// setEnabled applies the same rule from the other side.
		reset.setEnabled(color != null && isEnabled());
		swatch.repaint();
	}

	Color getColor()
	{
		return color;
	}

	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		swatch.setEnabled(enabled);
		reset.setEnabled(enabled && color != null);
	}
}
