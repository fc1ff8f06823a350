package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTDocumentHeader;

/**
 * A document of a local repository.
 */
class LocalDocumentHeader extends LocalTitled implements MTDocumentHeader
{
	LocalDocumentHeader(long id, String title)
	{
		super(id, title);
	}
}
