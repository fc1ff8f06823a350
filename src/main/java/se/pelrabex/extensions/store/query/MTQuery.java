package se.pelrabex.extensions.store.query;

import java.util.List;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTDataObject;

/**
 * A query over the objects of a workspace; execute() runs it.
 */
public interface MTQuery
{
	/**
	 * Failures to access the store surface as MTAccessException.
	 */
	List<MTDataObject> execute() throws MTAccessException;
}
