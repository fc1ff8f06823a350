/*
 * Stand-in modelling module, not part of the program: model types come from modelling modules outside this
 * program, and this small module stands in for one so that the program's own code can run.
 */
package se.pelrabex.standin;

import se.pelrabex.extensions.type.EdgeType;

/**
 * The stand-in module's edge type; equal by id.
 */
public class StandinEdgeType implements EdgeType
{
	private final String id;
	private final String name;

	public StandinEdgeType(String id, String name)
	{
		this.id = id;
		this.name = name;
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
	public boolean equals(Object obj)
	{
		return obj instanceof StandinEdgeType && id.equals(((StandinEdgeType) obj).id);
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
