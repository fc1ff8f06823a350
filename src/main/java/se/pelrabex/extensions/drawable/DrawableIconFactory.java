package se.pelrabex.extensions.drawable;

import javax.swing.Icon;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolVariant;

/**
 * Creates icons of symbol variants and edge types from their drawables; registered as a service.
 */
public interface DrawableIconFactory
{
	/**
	 * Built from the variant's drawable at the requested size.
	 */
	Icon getIcon(SymbolVariant variant, int size);

	Icon getIcon(EdgeType type, int size);
}
