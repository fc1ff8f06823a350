package se.pelrabex.extensions.store;

/**
 * The server side of a store: the publish templates it holds.
 */
public interface MTServer
{
	MTPublishTemplate getDefaultPublishTemplate(String profileType);
}
