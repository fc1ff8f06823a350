package se.pelrabex.extensions.store.local;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.repoconfig.RepositoryConfiguration;
import se.pelrabex.extensions.store.MTRepository;

/**
 * The configuration of the open local repository, read from its config table ("edit.locked.revisions", default false).
 */
public class LocalRepositoryConfiguration implements RepositoryConfiguration
{
	@Override
	public boolean isEditLockedRevisionsEnabled()
	{
		MTRepository repository = ExtensionFramework.getStore().getCurrentRepository();
		// False when no repository is open, when the current one is not local, or when the config
		// row is missing, since Boolean.parseBoolean(null) is false. Only "true" in any case gives
		// true.
		return repository instanceof LocalRepository
			&& Db.unchecked(() -> Boolean.parseBoolean(((LocalRepository) repository).getConfig("edit.locked.revisions")));
	}
}
