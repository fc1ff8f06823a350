/*
 * Keeps the user settings as a Properties map, read lazily from application.properties in the app
 * data folder. Every public accessor is synchronized on the class and goes through load; each
 * setter writes the whole map back at once.
 */
package galvovan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The user's application settings, kept in {@code <appdata>/application.properties} (reread when the app data folder
 * changes) and saved on each change.
 */
public final class ApplicationProperties
{
	private static final String FILE_NAME = "application.properties";

	private static Properties properties;
	private static File loadedFrom;

	private ApplicationProperties()
	{
	}

	public static synchronized String getString(String key, String def)
	{
		return load().getProperty(key, def);
	}

	public static synchronized void setString(String key, String value)
	{
		// A null value removes the key, so later getString calls return their default.
		if (value == null)
		{
			load().remove(key);
		}
		else
		{
			load().setProperty(key, value);
		}
		save();
	}

	public static synchronized boolean getBoolean(String key, boolean def)
	{
		String value = load().getProperty(key);
		// Trimmed, then only "true" in any case counts: " TRUE " gives true, "yes" gives false.
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	public static synchronized void setBoolean(String key, boolean value)
	{
		setString(key, Boolean.toString(value));
	}

	private static File getFile()
	{
		return new File(AppData.getInstance().getAppDataFolder(), FILE_NAME);
	}

	private static Properties load()
	{
		File file = getFile();
		// Rereads when the folder's path changes, e.g. after user.home is changed, and drops the
		// settings held for the old path.
		if (properties == null || !file.equals(loadedFrom))
		{
			properties = new Properties();
			loadedFrom = file;
			if (file.isFile())
			{
				try (InputStream in = Files.newInputStream(file.toPath()))
				{
					properties.load(in);
				}
				catch (IOException ex)
				{
					// An unreadable file is logged and the map stays empty, so getters return
					// their defaults.
					Logger.getLogger(ApplicationProperties.class.getName()).log(Level.WARNING, "Could not read " + file, ex);
				}
			}
		}
		return properties;
	}

	private static void save()
	{
		// Each setter calls load before save, so loadedFrom names the file the map came from.
		File file = loadedFrom;
		try (OutputStream out = Files.newOutputStream(file.toPath()))
		{
			properties.store(out, "galvovan application settings");
		}
		catch (IOException ex)
		{
			Logger.getLogger(ApplicationProperties.class.getName()).log(Level.WARNING, "Could not write " + file, ex);
		}
	}
}
