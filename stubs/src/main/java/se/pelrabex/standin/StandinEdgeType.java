/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import se.pelrabex.extensions.type.EdgeType;

/**
 * The stand-in module's edge type; equal by id.
 */
public class StandinEdgeType extends StandinType implements EdgeType
{
	public StandinEdgeType(String id, String name)
	{
		super(id, name);
	}
}
