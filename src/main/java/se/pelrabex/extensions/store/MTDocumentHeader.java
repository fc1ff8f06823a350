package se.pelrabex.extensions.store;

/**
 * A document stored in the repository.
 */
public interface MTDocumentHeader extends MTDataObject
{
	String getTitle();
}
