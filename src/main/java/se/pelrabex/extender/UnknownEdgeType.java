/*
 * Edge type that carries only an id and reports that id as its name and string form; equality and
 * hash code use the id alone, so two instances made from the same id match as map or set keys.
 */
package se.pelrabex.extender;

import java.util.Objects;

import se.pelrabex.extensions.type.EdgeType;

/**
 * Stands for an edge type whose id no installed modelling module provides.
 */
public class UnknownEdgeType implements EdgeType
{
	private final String id;

	public UnknownEdgeType(String id)
	{
		this.id = Objects.requireNonNull(id);
	}

	@Override
	public String getID()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return id;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof UnknownEdgeType && id.equals(((UnknownEdgeType) obj).id);
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public String toString()
	{
		return id;
	}
}
