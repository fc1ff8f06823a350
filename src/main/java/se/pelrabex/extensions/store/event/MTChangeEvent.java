package se.pelrabex.extensions.store.event;

import se.pelrabex.extensions.store.MTDataObject;

/**
 * One stored object that was added, changed or removed.
 */
public class MTChangeEvent
{
	private final MTDataObject object;

	public MTChangeEvent(MTDataObject object)
	{
		this.object = object;
	}

	public MTDataObject getObject()
	{
		return object;
	}
}
