package se.pelrabex.mt.shell.modeling.impl;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.pelrabex.extensions.drawable.DrawableIconFactory;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.rule.ModelingRules;
import se.pelrabex.mt.gui.bubble.TextSettingsPanel;
import se.pelrabex.mt.shell.modeling.ModelingModel;

/**
 * Chooses the type of a new relation, or edits the type, title, label font and colour of relations; the types offered
 * are those the modelling rules accept.
 */
public abstract class EdgeEditor extends EditorPopup
{
	private static final int ICON_SIZE = 16;

	private final List<EdgeType> allowed;
	private final List<EdgeType> recommended;
	private final JList<EdgeType> types;
	private final JTextField title = new JTextField(20);
	private final String oldTitle;
	private final TextSettingsPanel textSettings;

	/**
	 * An editor of existing relations; focusTitle starts in the title field.
	 */
	public EdgeEditor(Collection<EdgeType> edgeTypes, List<ModelingRules> rules, Collection<MTCompleteEdge> edges, boolean focusTitle,
			DrawableIconFactory iconFactory)
	{
		// The rules are checked against the model type of the first edge; edges must not be empty.
		// Title, font and colour come from the edge only when exactly one is edited, otherwise the
		// title starts empty.
		this(allowed(edgeTypes, rules, edges.iterator().next().getModel().getType()), null, iconFactory, edges.size() == 1 ? edges.iterator().next() : null);
		// When the first edge's type is no longer allowed, JList clears the selection instead.
		types.setSelectedValue(edges.iterator().next().getType(), true);
		if (focusTitle)
		{
			title.requestFocusInWindow();
		}
	}

	/**
	 * An editor of a new relation between the symbols; previous is the type last used between their symbol types, or null.
	 */
	public EdgeEditor(Collection<EdgeType> edgeTypes, List<ModelingRules> rules, MTCompleteVertex from, MTCompleteVertex to, EdgeType previous,
			DrawableIconFactory iconFactory)
	{
		// The rules are checked against the model type of the source symbol.
		this(allowed(edgeTypes, rules, from.getModel().getType()), previous, iconFactory, null);
		if (!recommended.isEmpty())
		{
			// This is previous when it is allowed, otherwise the first allowed type.
			types.setSelectedValue(recommended.get(0), true);
		}
	}

	private EdgeEditor(List<EdgeType> allowed, EdgeType previous, DrawableIconFactory iconFactory, MTCompleteEdge edge)
	{
		this.allowed = allowed;
		// Either previous alone or every allowed type. For example, with allowed {A, B} and
		// previous C, recommended is {A, B} and autoSelect returns false.
		recommended = allowed.contains(previous) ? Collections.singletonList(previous) : allowed;
		types = new JList<EdgeType>(allowed.toArray(new EdgeType[0]));
		types.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus)
			{
				// Renders the type's name rather than its toString.
				JLabel label = (JLabel) super.getListCellRendererComponent(list, ((EdgeType) value).getName(), index, selected, focus);
				label.setIcon(iconFactory == null ? null : iconFactory.getIcon((EdgeType) value, ICON_SIZE));
				return label;
			}
		});
		// An empty old title makes getLabelText return null until something is typed.
		oldTitle = edge == null ? "" : edge.getTitle();
		title.setText(oldTitle);
		// Enter in the title field confirms the whole editor.
		title.addActionListener(e -> confirm());
		Font font = edge == null || edge.getLabelFont() == null ? DefaultModelingModel.DEFAULT_FONT : edge.getLabelFont();
		textSettings = new TextSettingsPanel(this, title, font, edge == null ? null : edge.getLabelColor(), false, true);
		JPanel fields = new JPanel(new BorderLayout(0, 4));
		fields.add(new JLabel(Babel.getInstance().getLanguageBundle().getString("EdgeEditor.title")), BorderLayout.NORTH);
		fields.add(textSettings, BorderLayout.CENTER);
		fields.add(title, BorderLayout.SOUTH);
		add(types, BorderLayout.CENTER);
		add(fields, BorderLayout.NORTH);
		addButtons();
	}

	private static List<EdgeType> allowed(Collection<EdgeType> edgeTypes, List<ModelingRules> rules, ModelType modelType)
	{
		List<EdgeType> allowed = new ArrayList<EdgeType>();
		for (EdgeType type : edgeTypes)
		{
			// A type is allowed only when every rule accepts it; with no rules allMatch is true,
			// so every type is allowed.
			if (rules.stream().allMatch(r -> r.acceptRelation(modelType, type).isOk()))
			{
				allowed.add(type);
			}
		}
		return allowed;
	}

	/**
	 * The type a relation between the symbols gets without asking, or null when there is none.
	 */
	public static EdgeType getRecommendedType(ModelingModel model, MTCompleteVertex from, MTCompleteVertex to, EdgeType previous,
			DrawableIconFactory iconFactory)
	{
		// The model must be a DefaultModelingModel, or this cast throws.
		DefaultModelingModel m = (DefaultModelingModel) model;
		List<EdgeType> allowed = allowed(m.getEdgeTypes(), m.getModelingRules(), m.getModelType());
		// Same order as the editor: an allowed previous wins, then a sole allowed type, otherwise
		// null means the user must be asked.
		return allowed.contains(previous) ? previous : allowed.size() == 1 ? allowed.get(0) : null;
	}

	/**
	 * The chosen type, or null.
	 */
	public EdgeType getSelectedType()
	{
		return types.getSelectedValue();
	}

	/**
	 * The title entered, or null when the title was not edited.
	 */
	public String getLabelText()
	{
		// Clearing an existing title gives "", which counts as a change.
		return title.getText().equals(oldTitle) ? null : title.getText();
	}

	/**
	 * The label font chosen, or null when unchanged.
	 */
	public Font getSelectedFont()
	{
		return textSettings.isFontEdited() ? textSettings.getSelectedFont() : null;
	}

	/**
	 * The label colour chosen, or null when unchanged.
	 */
	public Color getSelectedColor()
	{
		return textSettings.isColorEdited() ? textSettings.getSelectedColor() : null;
	}

	/**
	 * Whether no type may be chosen.
	 */
	public boolean isEmpty()
	{
		return allowed.isEmpty();
	}

	/**
	 * Either the previous type alone or all allowed types.
	 */
	public Collection<EdgeType> getRecommendedTypes()
	{
		return recommended;
	}

	/**
	 * Chooses the recommended type and confirms; false when there is no single recommended type.
	 */
	public boolean autoSelect()
	{
		if (recommended.size() != 1)
		{
			return false;
		}
		types.setSelectedValue(recommended.get(0), true);
		// confirm closes the popup and then calls onConfirm.
		confirm();
		return true;
	}
}
