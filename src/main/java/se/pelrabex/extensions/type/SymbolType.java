package se.pelrabex.extensions.type;

import java.util.List;

/**
 * A type of symbol contributed by a modelling module, with its variants; implementations must have sound equals and hashCode.
 */
public interface SymbolType
{
	String getID();

	String getName();

	/**
	 * The order matters, because Types.variant falls back to the first entry.
	 */
	List<SymbolVariant> getVariants();
}
