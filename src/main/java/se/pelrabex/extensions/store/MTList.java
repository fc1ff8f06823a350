package se.pelrabex.extensions.store;

/**
 * A saved list that can be run with parameters.
 */
public interface MTList extends MTListHeader
{
	<T> MTIterator<T> execute(Class<T> resultClass, String[] parameters) throws MTAccessException;
}
