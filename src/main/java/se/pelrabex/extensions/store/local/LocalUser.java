/*
 * Represents the local store's user under a fixed name. Privileges live in the config table of the
 * store's current repository, under "privilege." followed by the privilege's name.
 */
package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTUser;

/**
 * The local user: an administrator with every privilege that has not been withdrawn in the open repository (config
 * "privilege.NAME" = "false").
 */
class LocalUser implements MTUser
{
	private final String name;

	private final LocalStore store;

	LocalUser(String name, LocalStore store)
	{
		this.name = name;
		this.store = store;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean hasPrivileges(RepositoryPrivilege... privileges)
	{
		LocalRepository repository = (LocalRepository) store.getCurrentRepository();
		for (RepositoryPrivilege p : privileges)
		{
			// Only an explicit "false" withdraws a privilege. A missing key, any other value, no
			// open repository or an empty argument list all yield true.
			if (repository != null && "false".equals(Db.unchecked(() -> repository.getConfig("privilege." + p.name()))))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * MERGE on the name key inserts or overwrites the row, so granting stores "true" rather than
	 * deleting it.
	 */
	@Override
	public void setPrivilege(RepositoryPrivilege privilege, boolean granted) throws MTAccessException
	{
		((LocalRepository) store.getCurrentRepository()).getDb().update("MERGE INTO config (name, val) KEY (name) VALUES (?, ?)",
			"privilege." + privilege.name(), Boolean.toString(granted));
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
