package se.pelrabex.extensions.store;

import java.util.Iterator;

/**
 * Iterates over the results of a list or query.
 */
public interface MTIterator<T> extends Iterator<T>
{
}
