package galvovan;

import java.io.File;

/**
 * The application data folder of the user (settings, logs, local repositories).
 */
public class AppData
{
	private static AppData instance;

	/**
	 * The constructor only records this object as the one getInstance returns, so the most
	 * recently constructed one wins.
	 */
	public AppData(String version)
	{
		instance = this;
	}

	/**
	 * Returns null until an AppData has been constructed.
	 */
	public static AppData getInstance()
	{
		return instance;
	}

	/**
	 * Returns {@code <user.home>/.galvovan}, created when missing; user.home is read at each call.
	 */
	public File getAppDataFolder()
	{
		return mkdirs(new File(System.getProperty("user.home"), ".galvovan"));
	}

	public File getLogFolder()
	{
		return mkdirs(new File(getAppDataFolder(), "logs"));
	}

	private static File mkdirs(File folder)
	{
		// An existing folder is returned as is; a missing folder that cannot be created throws.
		if (!folder.isDirectory() && !folder.mkdirs())
		{
			throw new IllegalStateException("Could not create the folder " + folder);
		}
		return folder;
	}
}
