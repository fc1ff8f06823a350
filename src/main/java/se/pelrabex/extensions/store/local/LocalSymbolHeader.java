package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.type.SymbolType;

/**
 * A symbol of a local repository as listed: id, title and type.
 */
class LocalSymbolHeader extends LocalTitled implements MTSymbol
{
	/**
	 * Package-visible and volatile because LocalSymbol.load() and setTypeAndVariant() change it
	 * after construction.
	 */
	volatile String typeID;

	LocalSymbolHeader(long id, String title, String typeID)
	{
		// A null title is held as "".
		super(id, title == null ? "" : title);
		this.typeID = typeID;
	}

	@Override
	public String getTypeID()
	{
		return typeID;
	}

	@Override
	public SymbolType getType()
	{
		return Types.symbolType(typeID);
	}
}
