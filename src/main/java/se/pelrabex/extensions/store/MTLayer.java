package se.pelrabex.extensions.store;

/**
 * The layer a vertex lies on: one layer per layer type.
 */
public interface MTLayer
{
	MTLayerType getLayerType();
}
