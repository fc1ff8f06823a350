package se.pelrabex.extensions.store;

/**
 * A layer type known by id and title.
 */
public interface MTLayerTypeHeader extends MTDataObject
{
	String getTitle();
}
