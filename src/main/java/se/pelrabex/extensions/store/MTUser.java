package se.pelrabex.extensions.store;

/**
 * A user with privileges.
 */
public interface MTUser extends MTUserHeader
{
	boolean hasPrivileges(RepositoryPrivilege... privileges);

	/**
	 * Grants or withdraws the privilege in the open repository.
	 */
	void setPrivilege(RepositoryPrivilege privilege, boolean granted) throws MTAccessException;

	boolean isAdmin();
}
