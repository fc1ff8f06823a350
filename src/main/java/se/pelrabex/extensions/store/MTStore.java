/*
 * Declares the entry point of a store: managing repositories (create, rename, remove, backup,
 * restore, folders) and their workspaces, opening a repository in a workspace, and reaching what
 * belongs to the open one, namely the repository, workspace, user, language, server, model store
 * and JDBC connection. Listeners learn of language changes, repositories opening and closing,
 * workspaces opening and data changes.
 */
package se.pelrabex.extensions.store;

import java.io.File;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import se.pelrabex.extensions.store.event.MTChangeListener;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;

/**
 * The store: the list of repositories and folders, and the open repository, workspace, user and language.
 */
public interface MTStore
{
	List<MTRepositoryHeader> getRepositories() throws MTAccessException;

	MTRepositoryHeader createRepository(String name) throws MTAccessException;

	void renameRepository(MTRepositoryHeader repository, String name) throws MTAccessException;

	void removeRepository(MTRepositoryHeader repository) throws MTAccessException;

	List<String> getFolders() throws MTAccessException;

	void createFolder(String name) throws MTAccessException;

	void renameFolder(String oldName, String name) throws MTAccessException;

	void removeFolder(String name) throws MTAccessException;

	void moveToFolder(MTRepositoryHeader repository, String folderOrNull) throws MTAccessException;

	String getFolder(MTRepositoryHeader repository);

	List<MTWorkspaceHeader> getWorkspaces(MTRepositoryHeader repository) throws MTAccessException;

	MTWorkspaceHeader createWorkspace(MTRepositoryHeader repository, String name) throws MTAccessException;

	void renameWorkspace(MTRepositoryHeader repository, MTWorkspaceHeader workspace, String name) throws MTAccessException;

	void removeWorkspace(MTRepositoryHeader repository, MTWorkspaceHeader workspace) throws MTAccessException;

	/**
	 * Takes both the repository and the workspace to open; the current repository and workspace
	 * getters give the open ones.
	 */
	void openRepository(MTRepositoryHeader repository, MTWorkspaceHeader workspace) throws MTAccessException;

	void closeRepository();

	void backupRepository(MTRepositoryHeader repository, File file) throws MTAccessException;

	/**
	 * Restores from a backup file as a new repository under the given name and returns its header.
	 */
	MTRepositoryHeader restoreRepository(File file, String name) throws MTAccessException;

	/**
	 * Like restoreRepository, but needs no file; returns the header of the new repository.
	 */
	MTRepositoryHeader restoreDemoRepository(String name) throws MTAccessException;

	MTRepository getCurrentRepository();

	MTWorkspace getCurrentWorkspace();

	MTUser getCurrentUser();

	MTLanguage getCurrentLanguage();

	MTServer getServer();

	MTModelStore getModelStore();

	/**
	 * Gives the raw JDBC connection rather than going through the MT types.
	 */
	Connection getConnection();

	/** Completes when the saves queued so far are written. */
	CompletableFuture<Void> whenSaved();

	void addLanguageListener(MTLanguageListener listener);

	void removeLanguageListener(MTLanguageListener listener);

	void addRepositoryStateListener(MTRepositoryStateListener listener);

	/**
	 * A change listener receives one MTChangeEvent naming the stored object that changed.
	 */
	void addChangeListener(MTChangeListener listener);

	void removeChangeListener(MTChangeListener listener);
}
