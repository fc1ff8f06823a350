package se.pelrabex.extensions.store.local;

import java.util.Objects;

import se.pelrabex.extensions.store.MTLayer;
import se.pelrabex.extensions.store.MTLayerType;

/**
 * The layer of a layer type in a model; the layer without a layer type holds the symbols no layer type names.
 */
class LocalLayer implements MTLayer
{
	private final MTLayerType layerType;

	LocalLayer(MTLayerType layerType)
	{
		this.layerType = layerType;
	}

	@Override
	public MTLayerType getLayerType()
	{
		return layerType;
	}

	@Override
	public boolean equals(Object o)
	{
		// Layers are equal when they have the same layer type or both have none, so the new
		// instances that getLayers and layerOf make compare equal.
		return o instanceof LocalLayer && Objects.equals(layerType, ((LocalLayer) o).layerType);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(layerType);
	}

	@Override
	public String toString()
	{
		// The layer without a type shows an empty title.
		return layerType == null ? "" : layerType.getTitle();
	}
}
