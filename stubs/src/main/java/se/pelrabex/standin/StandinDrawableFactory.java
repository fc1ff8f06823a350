/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import se.pelrabex.extensions.drawable.Drawable;
import se.pelrabex.extensions.drawable.DrawableFactory;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * Creates the plain-shape drawables of the stand-in module's symbol variants and edge type.
 */
public class StandinDrawableFactory implements DrawableFactory
{
	@Override
	public boolean supportsSymbolVariant(SymbolVariant variant)
	{
		return variant instanceof StandinVariant;
	}

	@Override
	public Drawable createDrawable(SymbolVariant variant)
	{
		return new StandinDrawable(variant.getID(), ((StandinVariant) variant).getFigure());
	}

	@Override
	public boolean supportsEdgeType(EdgeType type)
	{
		return type instanceof StandinEdgeType;
	}

	@Override
	public Drawable createDrawable(EdgeType type)
	{
		return new StandinDrawable(type.getID(), StandinDrawable.Figure.LINE);
	}
}
