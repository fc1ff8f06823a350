package se.pelrabex.extensions.store;

/**
 * A symbol known by id, title and type id.
 */
public interface MTSymbolHeader extends MTDataObject
{
	String getTitle();

	String getTypeID();
}
