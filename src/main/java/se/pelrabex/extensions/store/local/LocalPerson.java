/*
 * A person known only by name: two LocalPerson objects with the same name are equal and hash
 * alike, whatever role they were read for, and the name is also their text form.
 */
package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTSubscriber;
import se.pelrabex.extensions.store.MTUserHeader;

/**
 * A person named as maintainer, approver, reviewer or subscriber of a model.
 */
class LocalPerson implements MTUserHeader, MTSubscriber
{
	private final String name;

	LocalPerson(String name)
	{
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof LocalPerson && name.equals(((LocalPerson) o).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
