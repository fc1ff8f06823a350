package se.pelrabex.extensions.repoconfig;

/**
 * Settings of the open repository (an OSGi service).
 */
public interface RepositoryConfiguration
{
	/**
	 * Repository-wide setting, not per model.
	 */
	boolean isEditLockedRevisionsEnabled();
}
