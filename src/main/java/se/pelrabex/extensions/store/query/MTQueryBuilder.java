package se.pelrabex.extensions.store.query;

/**
 * Builds a query over the objects of a workspace.
 */
public interface MTQueryBuilder
{
	/**
	 * The narrowing steps return a builder to chain; selectAll() makes the query.
	 */
	MTQueryBuilder models();

	MTQueryBuilder symbols();

	MTQuery selectAll();
}
