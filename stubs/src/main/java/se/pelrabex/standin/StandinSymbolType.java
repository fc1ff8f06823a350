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
public class StandinSymbolType extends StandinType implements SymbolType
{
	private final List<SymbolVariant> variants = new ArrayList<>();

	public StandinSymbolType(String id, String name)
	{
		super(id, name);
	}

	void addVariant(String variantID, String variantName, StandinDrawable.Figure figure, Dimension defaultSize, boolean defaultSizeEditable)
	{
		variants.add(new StandinVariant(this, variantID, variantName, figure, defaultSize, defaultSizeEditable));
	}

	@Override
	public List<SymbolVariant> getVariants()
	{
		return Collections.unmodifiableList(variants);
	}
}
