package se.pelrabex.extensions.store;

/**
 * Root of the stored objects; two objects of the same kind are equal when their ids are equal.
 */
public interface MTDataObject
{
	long getID();
}
