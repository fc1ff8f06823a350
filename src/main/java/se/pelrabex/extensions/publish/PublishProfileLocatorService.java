package se.pelrabex.extensions.publish;

import java.util.Collection;

/**
 * Finds the known publish profiles; registered as a service.
 */
public interface PublishProfileLocatorService
{
	/**
	 * The wildcard result is read as PublishProfile; callers cannot add to it.
	 */
	Collection<? extends PublishProfile> findProfiles();
}
