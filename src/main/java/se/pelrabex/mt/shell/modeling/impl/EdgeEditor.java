package se.pelrabex.mt.shell.modeling.impl;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.List;

import se.pelrabex.extensions.drawable.DrawableIconFactory;
import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.rule.ModelingRules;
import se.pelrabex.mt.shell.modeling.ModelingModel;

/**
 * Chooses the type of a new relation, or edits the type, title, label font and colour of relations; the types offered
 * are those the modelling rules accept.
 */
public abstract class EdgeEditor extends EditorPopup
{
	/**
	 * An editor of existing relations; focusTitle starts in the title field.
	 */
	public EdgeEditor(Collection<EdgeType> edgeTypes, List<ModelingRules> rules, Collection<MTCompleteEdge> edges, boolean focusTitle,
			DrawableIconFactory iconFactory)
	{
		throw new UnsupportedOperationException("issue 8: the editor of relations");
	}

	/**
	 * An editor of a new relation between the symbols; previous is the type last used between their symbol types, or null.
	 */
	public EdgeEditor(Collection<EdgeType> edgeTypes, List<ModelingRules> rules, MTCompleteVertex from, MTCompleteVertex to, EdgeType previous,
			DrawableIconFactory iconFactory)
	{
		throw new UnsupportedOperationException("issue 8: the type chooser of a new relation");
	}

	/**
	 * The type a relation between the symbols gets without asking, or null when there is none.
	 */
	public static EdgeType getRecommendedType(ModelingModel model, MTCompleteVertex from, MTCompleteVertex to, EdgeType previous,
			DrawableIconFactory iconFactory)
	{
		throw new UnsupportedOperationException("issue 8: the recommended type of a new relation");
	}

	/**
	 * The chosen type, or null.
	 */
	public EdgeType getSelectedType()
	{
		throw new UnsupportedOperationException("issue 8: the chosen relation type");
	}

	/**
	 * The title entered, or null when the title was not edited.
	 */
	public String getLabelText()
	{
		throw new UnsupportedOperationException("issue 8: the relation title entered");
	}

	/**
	 * The label font chosen, or null when unchanged.
	 */
	public Font getSelectedFont()
	{
		throw new UnsupportedOperationException("issue 8: the relation label font chosen");
	}

	/**
	 * The label colour chosen, or null when unchanged.
	 */
	public Color getSelectedColor()
	{
		throw new UnsupportedOperationException("issue 8: the relation label colour chosen");
	}

	/**
	 * Whether no type may be chosen.
	 */
	public boolean isEmpty()
	{
		throw new UnsupportedOperationException("issue 8: the relation types allowed");
	}

	public Collection<EdgeType> getRecommendedTypes()
	{
		throw new UnsupportedOperationException("issue 8: the recommended relation types");
	}

	/**
	 * Chooses the recommended type and confirms; false when there is no single recommended type.
	 */
	public boolean autoSelect()
	{
		throw new UnsupportedOperationException("issue 8: choose the recommended relation type");
	}
}
