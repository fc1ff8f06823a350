package se.pelrabex.extensions.type;

/**
 * The common supertype of the types a modelling module contributes that can be drawn and coloured (symbol variants and edge types).
 */
public interface Type
{
	/**
	 * The lookups in Types compare ids with equals.
	 */
	String getID();

	String getName();
}
