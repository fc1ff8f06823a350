package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Adds a grid of symbols in a rectangle drawn with a symbol tool: the numbers of rows and columns (at first as many as
 * fit) and the base of the titles, which are numbered.
 */
public abstract class MultiAddEditor extends EditorPopup
{
	// the space between two symbols when the first numbers of rows and columns are computed
	private static final int GAP = 20;

	private final Rectangle area;
	private final Dimension symbolSize;
	private final JSpinner rows;
	private final JSpinner columns;
	private final JTextField baseTitle = new JTextField(16);

	public MultiAddEditor(Rectangle area, Dimension symbolSize)
	{
		// These are copies, so later changes to the caller's rectangle or size don't move the
		// grid.
		this.area = new Rectangle(area);
		this.symbolSize = new Dimension(symbolSize);
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		// The spinners accept 1 to 100, starting at as many symbols as fit.
		rows = new JSpinner(new SpinnerNumberModel(fit(area.height, symbolSize.height), 1, 100, 1));
		columns = new JSpinner(new SpinnerNumberModel(fit(area.width, symbolSize.width), 1, 100, 1));
		baseTitle.addActionListener(e -> confirm());
		JPanel fields = new JPanel(new GridLayout(3, 2, 6, 6));
		fields.add(new JLabel(bundle.getString("MultiAddEditor.rows")));
		fields.add(rows);
		fields.add(new JLabel(bundle.getString("MultiAddEditor.columns")));
		fields.add(columns);
		fields.add(new JLabel(bundle.getString("MultiAddEditor.baseTitle")));
		fields.add(baseTitle);
		add(fields, BorderLayout.CENTER);
		addButtons();
	}

	private static int fit(int length, int size)
	{
		// Symbols fit with GAP between them. A length of 200 and a size of 40 give 220 / 60 = 3.
		// The result is at least 1 even when the area is smaller than a symbol.
		return Math.max(1, (length + GAP) / (size + GAP));
	}

	/**
	 * The bounds of the symbols to add, row by row, spread evenly over the rectangle.
	 */
	public List<Rectangle> getAdded()
	{
		int rowCount = (Integer) rows.getValue();
		int columnCount = (Integer) columns.getValue();
		List<Rectangle> added = new ArrayList<Rectangle>();
		for (int r = 0; r < rowCount; r++)
		{
			for (int c = 0; c < columnCount; c++)
			{
				added.add(new Rectangle(position(area.x, area.width, symbolSize.width, c, columnCount),
						position(area.y, area.height, symbolSize.height, r, rowCount), symbolSize.width, symbolSize.height));
			}
		}
		return added;
	}

	private static int position(int start, int length, int size, int index, int count)
	{
		// A single row or column is centred, which also avoids dividing by count - 1 = 0.
		if (count == 1)
		{
			return start + (length - size) / 2;
		}
		// The first symbol sits at start and the last ends at start + length. With start 0, length
		// 200, size 40 and count 3, the positions are 0, 80 and 160. Multiplying before dividing
		// keeps integer precision.
		return start + index * (length - size) / (count - 1);
	}

	/**
	 * The base of the titles, which get the numbers 1, 2, ...
	 */
	public String getBaseTitle()
	{
		// The result is trimmed and may be empty.
		return baseTitle.getText().trim();
	}
}
