package se.pelrabex.extensions.store;

/**
 * A model known by id, title, prefix and model type id.
 */
public interface MTModelHeader extends MTDataObject
{
	String getTitle();

	String getTypeID();

	String getPrefix();
}
