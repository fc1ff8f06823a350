/*
 * Pairs a local workspace's numeric id, which package code reads through getID, with the name
 * shown to users.
 */
package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTWorkspaceHeader;

/**
 * A workspace of a local repository.
 */
class LocalWorkspaceHeader implements MTWorkspaceHeader
{
	private final long id;
	private final String name;

	LocalWorkspaceHeader(long id, String name)
	{
		this.id = id;
		this.name = name;
	}

	long getID()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality uses only the id, matching hashCode, so headers with the same id but different
		// names are equal.
		return o instanceof LocalWorkspaceHeader && ((LocalWorkspaceHeader) o).id == id;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(id);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
