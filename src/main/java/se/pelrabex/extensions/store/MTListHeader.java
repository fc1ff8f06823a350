package se.pelrabex.extensions.store;

/**
 * A saved list (query with parameters) and the kind of objects it returns.
 */
public interface MTListHeader extends MTDataObject
{
	/** The kind of objects a list returns. */
	enum ResultType
	{
		DOCUMENT, SYMBOL, MODEL
	}

	String getTitle();

	ResultType getResultType();
}
