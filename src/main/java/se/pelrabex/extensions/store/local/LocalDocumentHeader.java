package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTDocumentHeader;

/**
 * A document of a local repository.
 */
class LocalDocumentHeader extends LocalObject implements MTDocumentHeader
{
	private final String title;

	LocalDocumentHeader(long id, String title)
	{
		super(id);
		this.title = title;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String toString()
	{
		return title;
	}
}
