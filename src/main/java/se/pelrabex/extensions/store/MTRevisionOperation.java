package se.pelrabex.extensions.store;

import java.util.Collection;

/**
 * Unlocks a revision-locked symbol: makes new editable versions of it and of the models it is used in.
 */
public interface MTRevisionOperation
{
	Collection<?> getModels();

	void performOperation(String comment) throws Exception;
}
