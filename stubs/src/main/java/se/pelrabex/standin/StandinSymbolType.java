/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A symbol type of the stand-in module with its variants; equal by id.
 */
public class StandinSymbolType implements SymbolType
{
	private final String id;
	private final String name;
	private final List<SymbolVariant> variants = new ArrayList<>();

	public StandinSymbolType(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	void addVariant(String variantID, String variantName, StandinDrawable.Figure figure, Dimension defaultSize, boolean defaultSizeEditable)
	{
		variants.add(new StandinVariant(this, variantID, variantName, figure, defaultSize, defaultSizeEditable));
	}

	@Override
	public String getID()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public List<SymbolVariant> getVariants()
	{
		return Collections.unmodifiableList(variants);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof StandinSymbolType && id.equals(((StandinSymbolType) obj).id);
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
