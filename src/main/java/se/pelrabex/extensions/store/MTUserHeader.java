package se.pelrabex.extensions.store;

/**
 * A user of the repository.
 */
public interface MTUserHeader
{
	/** The privileges a user may hold in a repository. */
	enum RepositoryPrivilege
	{
		MANAGE_LAYERS, EDIT_APPROVED, PUBLISH, MANAGE_USERS, MANAGE_LISTS, MANAGE_VARIABLES
	}

	String getName();
}
