package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTLayerTypeHeader;
import se.pelrabex.extensions.store.MTListHeader;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;

/**
 * Base of the stored objects: a header and a loaded object of the same kind and id are equal.
 */
abstract class LocalObject implements MTDataObject
{
	private final long id;

	LocalObject(long id)
	{
		this.id = id;
	}

	@Override
	public long getID()
	{
		return id;
	}

	/** The table-like kind of a stored object, also used as the owner kind of attributes. */
	static String kind(Object o)
	{
		// The checks run in this order, so an object that implements several header types takes
		// the first kind listed. Any other object gives null.
		return o instanceof MTModelHeader ? "model" : o instanceof MTSymbolHeader ? "symbol" : o instanceof MTEdgeHeader ? "edge"
			: o instanceof MTDocumentHeader ? "document" : o instanceof MTLayerTypeHeader ? "layer" : o instanceof MTListHeader ? "list"
			: o instanceof MTColorScheme ? "scheme" : null;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equal only with the same id and the same kind, so a model and a symbol with id 5 differ.
		// kind(this) must not be null, so each subclass needs one of the listed types.
		return o instanceof MTDataObject && ((MTDataObject) o).getID() == id && kind(this).equals(kind(o));
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(id) * 31 + kind(this).hashCode();
	}
}
