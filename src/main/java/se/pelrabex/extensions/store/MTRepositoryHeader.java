package se.pelrabex.extensions.store;

/**
 * A repository known by id and name.
 */
public interface MTRepositoryHeader
{
	String getID();

	String getName();
}
