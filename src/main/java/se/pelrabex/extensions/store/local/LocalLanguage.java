/*
 * Holds one content language of a local repository as an unchanging value: its row id, ISO code,
 * display name and default flag. Equality and hashing use only the ISO code, and toString gives
 * the display name.
 */
package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTLanguage;

/**
 * A content language of a local repository; equal by ISO name.
 */
class LocalLanguage implements MTLanguage
{
	private final long id;
	private final String iso;
	private final String name;
	private final boolean defaultLanguage;

	LocalLanguage(long id, String iso, String name, boolean defaultLanguage)
	{
		this.id = id;
		this.iso = iso;
		this.name = name;
		this.defaultLanguage = defaultLanguage;
	}

	long getID()
	{
		return id;
	}

	@Override
	public String getISOName()
	{
		return iso;
	}

	@Override
	public boolean isDefaultLanguage()
	{
		return defaultLanguage;
	}

	@Override
	public boolean equals(Object o)
	{
		// Any MTLanguage with the same ISO code is equal, whatever its class, id or name; hashCode
		// uses the same code so the two stay consistent.
		return o instanceof MTLanguage && iso.equals(((MTLanguage) o).getISOName());
	}

	@Override
	public int hashCode()
	{
		return iso.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
