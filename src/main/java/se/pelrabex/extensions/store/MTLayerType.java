package se.pelrabex.extensions.store;

import java.util.Collection;

import se.pelrabex.extensions.type.SymbolType;

/**
 * A layer type of a model type: its symbol types, z-order and visibility; edits are stored with save().
 */
public interface MTLayerType extends MTLayerTypeHeader
{
	Collection<SymbolType> getSymbolTypes();

	void setSymbolTypes(Collection<SymbolType> symbolTypes);

	void setTitle(String title);

	int getZOrder();

	void setZOrder(int zOrder);

	boolean isVisible();

	void setVisible(boolean visible);

	void save() throws MTAccessException;

	void remove() throws MTAccessException;
}
