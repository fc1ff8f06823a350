/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import se.pelrabex.extensions.type.ModelType;

/**
 * The stand-in module's model type; equal by id.
 */
public class StandinModelType extends StandinType implements ModelType
{
	public StandinModelType(String id, String name)
	{
		super(id, name);
	}
}
