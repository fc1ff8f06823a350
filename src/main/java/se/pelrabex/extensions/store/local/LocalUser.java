package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTUser;

/**
 * The local user: an administrator with every privilege.
 */
class LocalUser implements MTUser
{
	private final String name;

	LocalUser(String name)
	{
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean hasPrivileges(RepositoryPrivilege... privileges)
	{
		return true;
	}

	@Override
	public boolean isAdmin()
	{
		return true;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
