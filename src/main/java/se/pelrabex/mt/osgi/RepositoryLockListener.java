package se.pelrabex.mt.osgi;

import se.pelrabex.extensions.messaging.MessageService;
import se.pelrabex.extensions.store.MTStore;

/**
 * Listens to the message service for locks of the open repository and tells the user about them.
 */
class RepositoryLockListener
{
	RepositoryLockListener(final MTStore store, final MessageService messageService)
	{
		throw new UnsupportedOperationException("issue 7: react to repository lock messages");
	}

	/**
	 * Stops listening.
	 */
	void dispose()
	{
		throw new UnsupportedOperationException("issue 7: react to repository lock messages");
	}
}
