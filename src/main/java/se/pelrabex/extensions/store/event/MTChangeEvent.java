package se.pelrabex.extensions.store.event;

import se.pelrabex.extensions.store.MTDataObject;

/**
 * One stored object that was added, changed or removed.
 */
public class MTChangeEvent
{
	/** What happened to the object. */
	public enum Kind
	{
		ADDED, CHANGED, REMOVED
	}

	private final Kind kind;
	private final MTDataObject object;

	public MTChangeEvent(Kind kind, MTDataObject object)
	{
		this.kind = kind;
		this.object = object;
	}

	public Kind getKind()
	{
		return kind;
	}

	public MTDataObject getObject()
	{
		return object;
	}
}
