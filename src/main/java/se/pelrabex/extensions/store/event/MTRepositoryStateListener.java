package se.pelrabex.extensions.store.event;

import java.util.EventListener;

import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTWorkspaceHeader;

/**
 * Told when a repository is opened or about to close and when a workspace is opened.
 */
public interface MTRepositoryStateListener extends EventListener
{
	void repositoryOpened(MTRepositoryHeader repository, MTWorkspaceHeader workspace);

	void repositoryClosing(MTRepositoryHeader repository, MTWorkspaceHeader workspace);

	void workspaceOpened(MTWorkspaceHeader workspace);
}
