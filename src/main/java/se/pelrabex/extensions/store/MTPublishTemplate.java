package se.pelrabex.extensions.store;

/**
 * A publish template stored on a server.
 */
public interface MTPublishTemplate
{
	byte[] getPublishTemplateData();
}
