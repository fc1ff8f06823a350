/*
 * Manages local repositories, each an embedded H2 database file in one folder. A properties index
 * in that folder maps "name.<id>" to the repository's name and "folder.<id>" to the folder it sits
 * in, and marks each existing folder with an empty "folders.<name>" entry. At most one repository
 * and workspace are open at a time; they are held with the current language in volatile fields
 * that are set and cleared together. Work on other repositories opens a short-lived connection
 * through withDb. Saves are queued on one daemon thread, and closing or backing up first waits for
 * them.
 */
package se.pelrabex.extensions.store.local;

import galvovan.AppData;
import galvovan.ApplicationProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelStore;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTServer;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUser;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.event.MTChangeEvent;
import se.pelrabex.extensions.store.event.MTChangeListener;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;

/**
 * The local store: each repository is an embedded H2 database file under the app data folder's "repositories" folder;
 * the names and folders of the repositories are kept in an index file there.
 */
public class LocalStore implements MTStore
{
	private static final Logger LOGGER = Logger.getLogger(LocalStore.class.getName());
	private static final String INDEX = "repositories.properties";
	/**
	 * Index key prefixes: NAME and FOLDER are followed by a repository id, FOLDERS by a folder
	 * name.
	 */
	private static final String NAME = "name.";
	public static final String FOLDER_KEY = "localRepository.folder";
	private static final String FOLDER = "folder.";
	private static final String FOLDERS = "folders.";

	/**
	 * Copy-on-write lists let listeners be added or removed while an event is being delivered.
	 */
	private final List<MTLanguageListener> languageListeners = new CopyOnWriteArrayList<>();
	private final List<MTRepositoryStateListener> stateListeners = new CopyOnWriteArrayList<>();
	private final List<MTChangeListener> changeListeners = new CopyOnWriteArrayList<>();
	/**
	 * The user is named after the user.name system property, or "admin" when it is unset.
	 */
	private final LocalUser user = new LocalUser(System.getProperty("user.name", "admin"), this);
	/**
	 * One thread runs the queued saves one at a time in queue order; as a daemon thread it does
	 * not keep the JVM alive.
	 */
	private final ExecutorService saver = Executors.newSingleThreadExecutor(r ->
	{
		Thread t = new Thread(r, "local-store-save");
		t.setDaemon(true);
		return t;
	});

	private volatile LocalRepository repository;
	private volatile LocalWorkspace workspace;
	private volatile MTLanguage language;

	private File getFolder()
	{
		// The folder is created on each access, so index and database files can be written even
		// into a new folder.
		File folder = getRepositoriesFolder();
		folder.mkdirs();
		return folder;
	}

	/** The folder of the local repositories: the application property "localRepository.folder", else the app data folder's "repositories". */
	public static File getRepositoriesFolder()
	{
		return new File(ApplicationProperties.getString(FOLDER_KEY, new File(AppData.getInstance().getAppDataFolder(), "repositories").getPath()));
	}

	/**
	 * Synchronized on the store, like writeIndex, so a read and a write of the index file never
	 * overlap.
	 */
	private synchronized Properties readIndex() throws MTAccessException
	{
		Properties index = new Properties();
		File file = new File(getFolder(), INDEX);
		// A missing index file reads as an empty index, so a new folder lists no repositories.
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				index.load(in);
			}
			catch (IOException ex)
			{
				throw new MTAccessException(ex.getMessage(), ex);
			}
		}
		return index;
	}

	private synchronized void writeIndex(Properties index) throws MTAccessException
	{
		try (OutputStream out = new FileOutputStream(new File(getFolder(), INDEX)))
		{
			index.store(out, "Local repositories");
		}
		catch (IOException ex)
		{
			throw new MTAccessException(ex.getMessage(), ex);
		}
	}

	private String url(String id)
	{
		// H2 adds its own file endings to this path, which is why deleteFiles matches names that
		// start with the id and a dot.
		return "jdbc:h2:file:" + new File(getFolder(), id).getAbsolutePath();
	}

	private Connection connect(String id, boolean mustExist) throws MTAccessException
	{
		try
		{
			// IFEXISTS=TRUE makes H2 fail instead of creating an empty database when the file is
			// missing; it is left off only when a repository is created.
			return DriverManager.getConnection(url(id) + (mustExist ? ";IFEXISTS=TRUE" : ""), "sa", "");
		}
		catch (SQLException ex)
		{
			throw new MTAccessException(ex.getMessage(), ex);
		}
	}

	private static String quote(File file)
	{
		// Single quotes are doubled for the SQL string literal, so /tmp/a'b.sql becomes
		// '/tmp/a''b.sql'.
		return "'" + file.getAbsolutePath().replace("'", "''") + "'";
	}

	/** Makes a new repository database, fills it with the script, and adds it to the index. */
	private MTRepositoryHeader create(String name, Script script) throws MTAccessException
	{
		// A fresh id of 33 characters: "r" followed by the 32 hex digits of a random UUID without
		// its dashes.
		String id = "r" + UUID.randomUUID().toString().replace("-", "");
		try (Connection c = connect(id, false))
		{
			script.run(c);
		}
		catch (SQLException | IOException | MTAccessException | RuntimeException ex)
		{
			// On any failure the partly filled database files are removed. The index is written
			// only after success, so a failed create leaves neither files nor an index entry.
			deleteFiles(id);
			throw new MTAccessException(ex.getMessage(), ex);
		}
		Properties index = readIndex();
		index.setProperty(NAME + id, name);
		writeIndex(index);
		return new LocalRepositoryHeader(id, name);
	}

	/** Fills a new repository database. */
	private interface Script
	{
		void run(Connection c) throws SQLException, IOException, MTAccessException;
	}

	private static void runResource(Connection c, String resource) throws SQLException, IOException
	{
		try (Reader in = new InputStreamReader(Objects.requireNonNull(LocalStore.class.getResourceAsStream(resource), resource), StandardCharsets.UTF_8))
		{
			RunScript.execute(c, in);
		}
	}

	private void deleteFiles(String id)
	{
		// listFiles gives null when the folder cannot be listed, hence the check.
		File[] files = getFolder().listFiles((dir, n) -> n.startsWith(id + "."));
		if (files != null)
		{
			for (File f : files)
			{
				f.delete();
			}
		}
	}

	@Override
	public List<MTRepositoryHeader> getRepositories() throws MTAccessException
	{
		Properties index = readIndex();
		List<MTRepositoryHeader> result = new ArrayList<>();
		// The TreeSet only fixes the order of the keys. The list is then sorted by name ignoring
		// case, so "alpha" comes before "Beta".
		for (String key : new TreeSet<>(index.stringPropertyNames()))
		{
			if (key.startsWith(NAME))
			{
				result.add(new LocalRepositoryHeader(key.substring(NAME.length()), index.getProperty(key)));
			}
		}
		result.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		return result;
	}

	@Override
	public MTRepositoryHeader createRepository(String name) throws MTAccessException
	{
		return create(name, c -> runResource(c, "/store/schema.sql"));
	}

	@Override
	public void renameRepository(MTRepositoryHeader repository, String name) throws MTAccessException
	{
		Properties index = readIndex();
		index.setProperty(NAME + repository.getID(), name);
		writeIndex(index);
		// The open repository's header is renamed too, so it shows the new name without reopening.
		if (this.repository != null && this.repository.getID().equals(repository.getID()))
		{
			this.repository.setName(name);
		}
	}

	@Override
	public void removeRepository(MTRepositoryHeader repository) throws MTAccessException
	{
		// Closing first flushes the repository's queued saves and releases its connection before
		// its files are deleted.
		if (this.repository != null && this.repository.getID().equals(repository.getID()))
		{
			closeRepository();
		}
		Properties index = readIndex();
		index.remove(NAME + repository.getID());
		index.remove(FOLDER + repository.getID());
		writeIndex(index);
		deleteFiles(repository.getID());
	}

	@Override
	public List<String> getFolders() throws MTAccessException
	{
		List<String> result = new ArrayList<>();
		for (String key : readIndex().stringPropertyNames())
		{
			if (key.startsWith(FOLDERS))
			{
				result.add(key.substring(FOLDERS.length()));
			}
		}
		result.sort(String::compareToIgnoreCase);
		return result;
	}

	@Override
	public void createFolder(String name) throws MTAccessException
	{
		Properties index = readIndex();
		index.setProperty(FOLDERS + name, "");
		writeIndex(index);
	}

	@Override
	public void renameFolder(String oldName, String name) throws MTAccessException
	{
		Properties index = readIndex();
		index.remove(FOLDERS + oldName);
		index.setProperty(FOLDERS + name, "");
		// Every repository filed under the old folder is moved to the new name.
		for (String key : index.stringPropertyNames())
		{
			if (key.startsWith(FOLDER) && oldName.equals(index.getProperty(key)))
			{
				index.setProperty(key, name);
			}
		}
		writeIndex(index);
	}

	/** Removes the folder; its repositories go back to the top level. */
	@Override
	public void removeFolder(String name) throws MTAccessException
	{
		Properties index = readIndex();
		index.remove(FOLDERS + name);
		for (String key : index.stringPropertyNames())
		{
			if (key.startsWith(FOLDER) && name.equals(index.getProperty(key)))
			{
				index.remove(key);
			}
		}
		writeIndex(index);
	}

	@Override
	public void moveToFolder(MTRepositoryHeader repository, String folderOrNull) throws MTAccessException
	{
		Properties index = readIndex();
		if (folderOrNull == null)
		{
			index.remove(FOLDER + repository.getID());
		}
		else
		{
			// Moving a repository into a folder that is not listed also records that folder.
			index.setProperty(FOLDERS + folderOrNull, "");
			index.setProperty(FOLDER + repository.getID(), folderOrNull);
		}
		writeIndex(index);
	}

	@Override
	public String getFolder(MTRepositoryHeader repository)
	{
		try
		{
			// Null when the repository is in no folder; a failed index read is logged and also
			// gives null.
			return readIndex().getProperty(FOLDER + repository.getID());
		}
		catch (MTAccessException ex)
		{
			LOGGER.log(Level.WARNING, null, ex);
			return null;
		}
	}

	/** Runs the work on the open database of the repository, or on a connection opened for it. */
	private <T> T withDb(MTRepositoryHeader repository, DbWork<T> work) throws MTAccessException
	{
		// The open repository's connection is reused and left open, while any other repository
		// gets a connection that try-with-resources closes after the work.
		if (this.repository != null && this.repository.getID().equals(repository.getID()))
		{
			return work.run(this.repository.getDb());
		}
		try (Connection c = connect(repository.getID(), true))
		{
			return work.run(new Db(c));
		}
		catch (SQLException ex)
		{
			throw new MTAccessException(ex.getMessage(), ex);
		}
	}

	/** Work on a repository database. */
	private interface DbWork<T>
	{
		T run(Db db) throws MTAccessException;
	}

	@Override
	public List<MTWorkspaceHeader> getWorkspaces(MTRepositoryHeader repository) throws MTAccessException
	{
		return withDb(repository, db -> db.list("SELECT id, name FROM workspace ORDER BY id",
			rs -> (MTWorkspaceHeader) new LocalWorkspaceHeader(rs.getLong(1), rs.getString(2))));
	}

	@Override
	public MTWorkspaceHeader createWorkspace(MTRepositoryHeader repository, String name) throws MTAccessException
	{
		return withDb(repository, db -> new LocalWorkspaceHeader(db.insert("INSERT INTO workspace (name) VALUES (?)", name), name));
	}

	@Override
	public void renameWorkspace(MTRepositoryHeader repository, MTWorkspaceHeader workspace, String name) throws MTAccessException
	{
		withDb(repository, db -> db.update("UPDATE workspace SET name = ? WHERE id = ?", name, ((LocalWorkspaceHeader) workspace).getID()));
	}

	@Override
	public void removeWorkspace(MTRepositoryHeader repository, MTWorkspaceHeader workspace) throws MTAccessException
	{
		long id = ((LocalWorkspaceHeader) workspace).getID();
		// Only the open workspace is refused. The check needs both the workspace id and the
		// repository to match, since workspace ids belong to each database separately.
		if (this.workspace != null && this.workspace.getID() == id && this.repository.getID().equals(repository.getID()))
		{
			throw new MTAccessException("The open workspace cannot be removed");
		}
		withDb(repository, db ->
		{
			db.transaction(() ->
			{
				// Each nested subquery has exactly one placeholder, so the workspace id is the
				// single parameter of every statement; for example the edges query ends in "IN
				// (SELECT id FROM model WHERE workspace_id = ?)".
				String models = "SELECT id FROM model WHERE workspace_id = ?";
				String vertices = "SELECT id FROM vertex WHERE model_id IN (" + models + ")";
				String edges = "SELECT id FROM edge WHERE model_id IN (" + models + ")";
				String symbols = "SELECT id FROM symbol WHERE workspace_id = ?";
				// Rows are deleted children first: edge points and labels before edges, vertex
				// labels before vertices, titles, people and attributes before models and symbols,
				// and everything before the workspace row.
				db.update("DELETE FROM edge_point WHERE edge_id IN (" + edges + ")", id);
				db.update("DELETE FROM edge_label WHERE edge_id IN (" + edges + ")", id);
				db.update("DELETE FROM edge WHERE model_id IN (" + models + ")", id);
				db.update("DELETE FROM vertex_label WHERE vertex_id IN (" + vertices + ")", id);
				db.update("DELETE FROM vertex WHERE model_id IN (" + models + ")", id);
				db.update("DELETE FROM model_title WHERE model_id IN (" + models + ")", id);
				db.update("DELETE FROM model_person WHERE model_id IN (" + models + ")", id);
				db.update("DELETE FROM attribute WHERE owner_kind = 'model' AND owner_id IN (" + models + ")", id);
				db.update("DELETE FROM model WHERE workspace_id = ?", id);
				db.update("DELETE FROM symbol_title WHERE symbol_id IN (" + symbols + ")", id);
				db.update("DELETE FROM attribute WHERE owner_kind = 'symbol' AND owner_id IN (" + symbols + ")", id);
				db.update("DELETE FROM symbol WHERE workspace_id = ?", id);
				db.update("DELETE FROM document WHERE workspace_id = ?", id);
				db.update("DELETE FROM workspace WHERE id = ?", id);
			});
			// The work has no result; returning null satisfies DbWork's return type.
			return null;
		});
	}

	@Override
	public void openRepository(MTRepositoryHeader repository, MTWorkspaceHeader workspace) throws MTAccessException
	{
		// Any open repository is closed first, with its saves flushed, even if opening the new one
		// then fails.
		closeRepository();
		Connection c = connect(repository.getID(), true);
		LocalRepository repo = new LocalRepository(this, repository.getID(), repository.getName(), new Db(c));
		LocalWorkspace ws;
		MTLanguage lang;
		try
		{
			// With no workspace given, the workspace with the lowest id is opened.
			long workspaceID = workspace == null ? repo.getDb().count("SELECT MIN(id) FROM workspace")
				: ((LocalWorkspaceHeader) workspace).getID();
			ws = repo.loadWorkspace(workspaceID);
			lang = repo.getDefaultLanguage();
		}
		catch (MTAccessException | RuntimeException ex)
		{
			// On failure the new connection is closed, and any close error is attached to the
			// first exception instead of replacing it.
			try
			{
				c.close();
			}
			catch (SQLException e)
			{
				ex.addSuppressed(e);
			}
			throw ex;
		}
		// The three fields are set together under the store's lock, the same lock closeRepository
		// uses to clear them.
		synchronized (this)
		{
			this.repository = repo;
			this.workspace = ws;
			this.language = lang;
		}
		// Every listener hears repositoryOpened before any listener hears workspaceOpened.
		for (MTRepositoryStateListener l : stateListeners)
		{
			l.repositoryOpened(repo, ws);
		}
		for (MTRepositoryStateListener l : stateListeners)
		{
			l.workspaceOpened(ws);
		}
	}

	@Override
	public void closeRepository()
	{
		LocalRepository repo = repository;
		if (repo == null)
		{
			return;
		}
		// Listeners are told while the repository is still current, before queued saves are
		// flushed and the fields are cleared.
		for (MTRepositoryStateListener l : stateListeners)
		{
			l.repositoryClosing(repo, workspace);
		}
		flushSaves();
		synchronized (this)
		{
			repository = null;
			workspace = null;
			language = null;
		}
		try
		{
			// The connection is closed last, after the fields are cleared, so getConnection no
			// longer hands it out.
			repo.getDb().getConnection().close();
		}
		catch (SQLException ex)
		{
			LOGGER.log(Level.WARNING, "Could not close the repository", ex);
		}
	}

	/** Waits until the saves queued so far are done. */
	private void flushSaves()
	{
		try
		{
			// whenSaved completes after every task queued before it. The wait is capped at 30
			// seconds, and a timeout or interruption is only logged so that closing goes on.
			whenSaved().get(30, TimeUnit.SECONDS);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Queued saves did not finish", ex);
		}
	}

	void queueSave(Runnable save)
	{
		saver.execute(save);
	}

	@Override
	public CompletableFuture<Void> whenSaved()
	{
		// The empty task runs on the single save thread only after all earlier tasks, so the
		// future completes once those saves are done.
		return CompletableFuture.runAsync(() -> { }, saver);
	}

	@Override
	public void backupRepository(MTRepositoryHeader repository, File file) throws MTAccessException
	{
		// Queued saves are flushed first so the backup script includes them.
		flushSaves();
		withDb(repository, db ->
		{
			// H2's SCRIPT TO writes the whole database to the file as SQL statements.
			db.execute("SCRIPT TO " + quote(file));
			return null;
		});
	}

	@Override
	public MTRepositoryHeader restoreRepository(File file, String name) throws MTAccessException
	{
		if (!file.isFile())
		{
			throw new MTAccessException("No backup file " + file);
		}
		return create(name, c ->
		{
			try (Statement st = c.createStatement())
			{
				st.execute("RUNSCRIPT FROM " + quote(file));
			}
			// If checkLimits throws, create deletes the new files, and no index entry is written.
			LocalWorkspace.checkLimits(new Db(c), 0, 0);
		});
	}

	@Override
	public MTRepositoryHeader restoreDemoRepository(String name) throws MTAccessException
	{
		return create(name, c ->
		{
			// The demo data is loaded on top of the normal schema.
			runResource(c, "/store/schema.sql");
			runResource(c, "/store/demo.sql");
		});
	}

	@Override
	public MTRepository getCurrentRepository()
	{
		return repository;
	}

	@Override
	public MTWorkspace getCurrentWorkspace()
	{
		return workspace;
	}

	@Override
	public MTUser getCurrentUser()
	{
		return user;
	}

	@Override
	public MTLanguage getCurrentLanguage()
	{
		return language;
	}

	/** The local store holds no publish templates. */
	@Override
	public MTServer getServer()
	{
		return profileType -> null;
	}

	@Override
	public MTModelStore getModelStore()
	{
		// A new LocalModelStore is made for each call; each one finds the open repository at the
		// time its setters run.
		return new LocalModelStore(this);
	}

	@Override
	public Connection getConnection()
	{
		LocalRepository repo = repository;
		// Null when no repository is open.
		return repo == null ? null : repo.getDb().getConnection();
	}

	LocalRepository requireRepository() throws MTAccessException
	{
		LocalRepository repo = repository;
		if (repo == null)
		{
			throw new MTAccessException("No repository is open");
		}
		return repo;
	}

	@Override
	public void addLanguageListener(MTLanguageListener listener)
	{
		languageListeners.add(listener);
	}

	@Override
	public void removeLanguageListener(MTLanguageListener listener)
	{
		languageListeners.remove(listener);
	}

	@Override
	public void addRepositoryStateListener(MTRepositoryStateListener listener)
	{
		stateListeners.add(listener);
	}

	@Override
	public void addChangeListener(MTChangeListener listener)
	{
		changeListeners.add(listener);
	}

	@Override
	public void removeChangeListener(MTChangeListener listener)
	{
		changeListeners.remove(listener);
	}

	void fireChange(MTDataObject object)
	{
		// Listeners are called one after another on the caller's thread, all with the same event
		// object.
		MTChangeEvent event = new MTChangeEvent(object);
		for (MTChangeListener l : changeListeners)
		{
			l.dataChanged(event);
		}
	}
}
