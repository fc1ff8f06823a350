package se.pelrabex.extensions.store;

import se.pelrabex.extensions.type.SymbolType;

/**
 * A symbol with its type.
 */
public interface MTSymbol extends MTSymbolHeader
{
	SymbolType getType();
}
