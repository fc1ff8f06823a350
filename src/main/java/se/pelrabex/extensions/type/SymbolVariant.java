package se.pelrabex.extensions.type;

import java.awt.Dimension;

/**
 * One variant (look) of a symbol type.
 */
public interface SymbolVariant extends Type
{
	/**
	 * Its id, inherited from Type, is what Types.variant matches.
	 */
	SymbolType getType();

	Dimension getDefaultSize();

	boolean isDefaultSizeEditable();
}
