/*
 * Keeps an ordered in-memory list of Server profiles in one lazily created instance whose public
 * methods all synchronize on it. loadServers replaces the list from servers.properties in the app
 * data folder, the create, remove and move methods change only the list, and save rewrites the
 * whole file from it, so edits last only if save follows. Profiles are stored by position as
 * "server.i.field" keys plus a "count" key.
 */
package se.pelrabex.mt.settings;

import galvovan.AppData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import se.pelrabex.extensions.store.connection.Server;

/**
 * Keeps the ordered server repository profiles, stored in servers.properties in the app data folder.
 */
public final class ServerSettingsManager
{
	private static final String FILE_NAME = "servers.properties";

	/**
	 * Created by the first getInstance call.
	 */
	private static ServerSettingsManager instance;

	/**
	 * Its order is the order saved; the profile at index i is written under the prefix
	 * "server.i.".
	 */
	private final List<Server> servers = new ArrayList<>();

	private ServerSettingsManager()
	{
	}

	public static synchronized ServerSettingsManager getInstance()
	{
		if (instance == null)
		{
			instance = new ServerSettingsManager();
		}
		return instance;
	}

	/**
	 * Reads the profiles from the file (none when it is missing), replacing those held, and returns them in order.
	 */
	public synchronized Collection<Server> loadServers() throws IOException
	{
		// Cleared first, so a missing file leaves the list empty rather than keeping earlier
		// profiles.
		servers.clear();
		final File file = getFile();
		if (file.isFile())
		{
			final Properties props = new Properties();
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			// Only indexes below count are read, e.g. count 2 reads server.0.* and server.1.*; a
			// non-numeric count or port throws NumberFormatException.
			final int count = Integer.parseInt(props.getProperty("count", "0"));
			for (int i = 0; i < count; i++)
			{
				final String prefix = "server." + i + ".";
				final Server server = new Server();
				server.setName(props.getProperty(prefix + "name"));
				server.setUsername(props.getProperty(prefix + "username"));
				server.setHostname(props.getProperty(prefix + "hostname"));
				// A missing port reads as 80 and a missing editable flag as true; missing text
				// fields stay null.
				server.setHttpPort(Integer.parseInt(props.getProperty(prefix + "httpPort", "80")));
				server.setDescription(props.getProperty(prefix + "description"));
				server.setEditable(Boolean.parseBoolean(props.getProperty(prefix + "editable", "true")));
				servers.add(server);
			}
		}
		// Returns a copy, so changes made by the caller to it do not reach the held list.
		return new ArrayList<>(servers);
	}

	/**
	 * Creates an empty profile at the end of the list; it is stored with the next save.
	 */
	public synchronized Server createServer()
	{
		final Server server = new Server();
		servers.add(server);
		return server;
	}

	/**
	 * Removes the first element equal to the server; an unknown server changes nothing.
	 */
	public synchronized void removeServer(final Server server)
	{
		servers.remove(server);
	}

	public synchronized void moveUpServer(final Server server)
	{
		final int index = servers.indexOf(server);
		// indexOf gives -1 for an unknown server and 0 for the first, and both skip the swap.
		if (index > 0)
		{
			Collections.swap(servers, index, index - 1);
		}
	}

	public synchronized void moveDownServer(final Server server)
	{
		final int index = servers.indexOf(server);
		// An unknown server or the last one is left in place.
		if ((index >= 0) && (index < servers.size() - 1))
		{
			Collections.swap(servers, index, index + 1);
		}
	}

	public synchronized void save() throws IOException
	{
		final Properties props = new Properties();
		// Indexes are renumbered from 0 on every save; after removing one of three profiles the
		// file holds count 2 and server.0 and server.1 only, since it is rebuilt from a fresh
		// Properties.
		props.setProperty("count", Integer.toString(servers.size()));
		for (int i = 0; i < servers.size(); i++)
		{
			final String prefix = "server." + i + ".";
			final Server server = servers.get(i);
			// Null fields are left out, so loadServers reads them back as null.
			setIfPresent(props, prefix + "name", server.getName());
			setIfPresent(props, prefix + "username", server.getUsername());
			setIfPresent(props, prefix + "hostname", server.getHostname());
			props.setProperty(prefix + "httpPort", Integer.toString(server.getHttpPort()));
			setIfPresent(props, prefix + "description", server.getDescription());
			props.setProperty(prefix + "editable", Boolean.toString(server.isEditable()));
		}
		// The stream replaces the file's previous contents.
		try (OutputStream out = new FileOutputStream(getFile()))
		{
			props.store(out, "Server repository profiles");
		}
	}

	private static void setIfPresent(final Properties props, final String key, final String value)
	{
		if (value != null)
		{
			props.setProperty(key, value);
		}
	}

	private static File getFile()
	{
		// Resolved on each call against the app data folder.
		return new File(AppData.getInstance().getAppDataFolder(), FILE_NAME);
	}
}
