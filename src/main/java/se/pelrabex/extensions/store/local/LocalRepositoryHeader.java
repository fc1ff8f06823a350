/*
 * Identifies a repository by its database file id. Equality and hash use only that id, so renaming
 * through setName keeps the header equal to any header with the same id. Its text form is the
 * current name.
 */
package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTRepositoryHeader;

/**
 * A local repository known by the id of its database file and its name.
 */
class LocalRepositoryHeader implements MTRepositoryHeader
{
	private final String id;
	private volatile String name;

	LocalRepositoryHeader(String id, String name)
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

	void setName(String name)
	{
		this.name = name;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof MTRepositoryHeader && id.equals(((MTRepositoryHeader) o).getID());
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
