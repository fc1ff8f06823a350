package se.pelrabex.extensions.type;

import java.util.Collection;

/**
 * A modelling module's contribution of model, symbol and edge types; registered as a service.
 */
public interface ModelExtension
{
	/**
	 * The lookups in Types search these by id, and the first module wins.
	 */
	Collection<? extends ModelType> getModelTypes();

	Collection<? extends SymbolType> getSymbolTypes();

	Collection<? extends EdgeType> getEdgeTypes();
}
