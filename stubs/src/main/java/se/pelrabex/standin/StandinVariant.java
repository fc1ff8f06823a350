/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import java.awt.Dimension;

import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A variant of a stand-in symbol type: its figure and default size; equal by id.
 */
public class StandinVariant extends StandinType implements SymbolVariant
{
	private final StandinSymbolType type;
	private final StandinDrawable.Figure figure;
	private final Dimension defaultSize;
	private final boolean defaultSizeEditable;

	StandinVariant(StandinSymbolType type, String id, String name, StandinDrawable.Figure figure, Dimension defaultSize, boolean defaultSizeEditable)
	{
		super(id, name);
		this.type = type;
		this.figure = figure;
		this.defaultSize = defaultSize;
		this.defaultSizeEditable = defaultSizeEditable;
	}

	@Override
	public SymbolType getType()
	{
		return type;
	}

	@Override
	public Dimension getDefaultSize()
	{
		return new Dimension(defaultSize);
	}

	@Override
	public boolean isDefaultSizeEditable()
	{
		return defaultSizeEditable;
	}

	StandinDrawable.Figure getFigure()
	{
		return figure;
	}
}
