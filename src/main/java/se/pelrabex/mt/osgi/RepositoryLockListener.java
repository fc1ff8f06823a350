package se.pelrabex.mt.osgi;

import se.pelrabex.extensions.messaging.MessageService;
import se.pelrabex.extensions.store.MTStore;

/**
 * Listens to the message service for locks of the open repository and tells the user about them. The message
 * service (a repository server's) declares no messages yet, so there is nothing to listen to.
 */
class RepositoryLockListener
{
	/**
	 * Registers nothing, so dispose() has nothing to release.
	 */
	RepositoryLockListener(final MTStore store, final MessageService messageService)
	{
	}

	void dispose()
	{
	}
}
