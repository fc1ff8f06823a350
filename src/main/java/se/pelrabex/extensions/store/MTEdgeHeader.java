package se.pelrabex.extensions.store;

/**
 * An edge known by id.
 */
public interface MTEdgeHeader extends MTDataObject
{
	String getTitle();
}
