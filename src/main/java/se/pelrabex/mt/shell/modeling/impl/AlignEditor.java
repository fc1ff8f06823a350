/*
 * Builds a popup of check boxes in a two-column grid: one box for every align type, then four copy
 * options. The state of the boxes is read back through getters. The copy options are enabled only
 * when the selection has a lead symbol.
 */
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.mt.shell.modeling.ModelingModel;

/**
 * Chooses how the selected symbols are aligned to the lead symbol: the align types, and whether the label font, the
 * label bounds, the appearance and the border are copied from it.
 */
public abstract class AlignEditor extends EditorPopup
{
	/**
	 * EnumMap iterates in the enum's declaration order, so getAlignTypes lists the ticked types in
	 * that order, whatever order they were ticked in.
	 */
	private final Map<ModelingModel.AlignType, JCheckBox> types = new EnumMap<ModelingModel.AlignType, JCheckBox>(ModelingModel.AlignType.class);
	private final JCheckBox labelFont;
	private final JCheckBox labelBounds;
	private final JCheckBox appearance;
	private final JCheckBox border;

	public AlignEditor(DefaultModelingController controller, Selection selection)
	{
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		// Zero rows with two columns lets the grid add rows as boxes arrive: thirteen align boxes
		// plus four option boxes make nine rows.
		JPanel boxes = new JPanel(new GridLayout(0, 2, 6, 2));
		for (ModelingModel.AlignType type : ModelingModel.AlignType.values())
		{
			// Each box's text key is the prefix plus the enum name, so a new align type needs a
			// bundle entry or getString throws.
			JCheckBox box = new JCheckBox(bundle.getString("AlignEditor." + type.name()));
			types.put(type, box);
			boxes.add(box);
		}
		labelFont = new JCheckBox(bundle.getString("AlignEditor.labelFont"));
		labelBounds = new JCheckBox(bundle.getString("AlignEditor.labelBounds"));
		appearance = new JCheckBox(bundle.getString("AlignEditor.appearance"));
		border = new JCheckBox(bundle.getString("AlignEditor.border"));
		boolean lead = selection.getLeadSelection() != null;
		for (JCheckBox box : new JCheckBox[] { labelFont, labelBounds, appearance, border })
		{
			box.setEnabled(lead);
			boxes.add(box);
		}
		add(boxes, BorderLayout.CENTER);
		addButtons();
	}

	public Collection<ModelingModel.AlignType> getAlignTypes()
	{
		List<ModelingModel.AlignType> result = new ArrayList<ModelingModel.AlignType>();
		types.forEach((type, box) ->
		{
			if (box.isSelected())
			{
				result.add(type);
			}
		});
		return result;
	}

	public boolean isAlignLabelFont()
	{
		return labelFont.isSelected();
	}

	public boolean isAlignLabelBounds()
	{
		return labelBounds.isSelected();
	}

	public boolean isAlignAppearance()
	{
		return appearance.isSelected();
	}

	public boolean isAlignBorder()
	{
		return border.isSelected();
	}
}
