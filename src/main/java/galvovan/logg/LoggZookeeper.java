/*
 * init installs a FileHandler on the root logger that appends to rotating files in the app data
 * log folder. Calling init again closes and removes the previous handler first, so records are
 * never written twice. The method is synchronized because it replaces a shared static field. If
 * the file cannot be opened, a warning goes to the root logger's other handlers and no file
 * handler is installed.
 */
package galvovan.logg;

import galvovan.AppData;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sets up java.util.logging: the records go to rotating files {@code galvovan-N.log} in the log folder of the app data.
 */
public final class LoggZookeeper
{
	/**
	 * 5 × 1024 × 1024 = 5,242,880 bytes per file; with COUNT 3 that caps the logs at about 15 MiB.
	 */
	private static final int LIMIT = 5 * 1024 * 1024;
	private static final int COUNT = 3;

	private static Handler fileHandler;

	private LoggZookeeper()
	{
	}

	public static synchronized void init()
	{
		Logger root = Logger.getLogger("");
		if (fileHandler != null)
		{
			root.removeHandler(fileHandler);
			fileHandler.close();
			fileHandler = null;
		}
		File folder = AppData.getInstance().getLogFolder();
		// FileHandler replaces %g with the generation number 0, 1 or 2, and galvovan-0.log is the
		// file currently being written.
		String pattern = new File(folder, "galvovan-%g.log").getAbsolutePath();
		try
		{
			FileHandler handler = new FileHandler(pattern, LIMIT, COUNT, true);
			handler.setEncoding("UTF-8");
			handler.setFormatter(new SimpleFormatter());
			// ALL lets the handler pass every record, but the loggers' own levels still filter
			// what reaches it.
			handler.setLevel(Level.ALL);
			root.addHandler(handler);
			fileHandler = handler;
		}
		catch (IOException ex)
		{
			root.log(Level.WARNING, "Could not open the log file " + pattern, ex);
		}
	}
}
