package se.pelrabex.extensions.store;

/**
 * A user with privileges.
 */
public interface MTUser extends MTUserHeader
{
	boolean hasPrivileges(RepositoryPrivilege... privileges);

	boolean isAdmin();
}
