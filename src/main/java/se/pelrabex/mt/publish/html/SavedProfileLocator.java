package se.pelrabex.mt.publish.html;

import galvovan.AppData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.extensions.publish.PublishProfileLocatorService;

/**
 * Finds the profiles saved (by the publish wizard) as .publishx files in the app data folder's "publish-profiles" folder.
 */
public class SavedProfileLocator implements PublishProfileLocatorService
{
	/**
	 * The folder of the saved profiles, created when missing.
	 */
	public static File getFolder()
	{
		File folder = new File(AppData.getInstance().getAppDataFolder(), "publish-profiles");
		// The result of mkdirs is ignored; if the folder cannot be created, listFiles returns
		// null, which is handled below.
		folder.mkdirs();
		return folder;
	}

	@Override
	public Collection<PublishxProfile> findProfiles()
	{
		List<PublishxProfile> profiles = new ArrayList<>();
		// The suffix match is case-sensitive, so ".PUBLISHX" files are not found.
		File[] files = getFolder().listFiles((dir, name) -> name.endsWith(".publishx"));
		for (File file : files == null ? new File[0] : files)
		{
			try
			{
				profiles.add(PublishxProfile.read(file));
			}
			catch (IOException ex)
			{
				// An unreadable file is logged and skipped. A readable non-profile file is still
				// returned, with an empty type.
				Logger.getLogger(SavedProfileLocator.class.getName()).log(Level.WARNING, "Could not read " + file, ex);
			}
		}
		return profiles;
	}
}
