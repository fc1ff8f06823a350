package se.pelrabex.extensions.store;

/**
 * A workspace known by name.
 */
public interface MTWorkspaceHeader
{
	String getName();
}
