package se.pelrabex.extensions.ui.selectors;

import se.pelrabex.extensions.store.query.MTQuery;

/**
 * A service that makes selectors of repository content.
 */
public interface ContentSelectorFactory
{
	/**
	 * A selector of the models that the query finds; multi allows several models.
	 */
	ContentSelector<MTQuery> createModelSelector(boolean multi, MTQuery query);
}
