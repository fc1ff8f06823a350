/*
 * Picks a publish profile together with a publish service that accepts it, then runs that service
 * to write the output. setProfileFile or setProfileName must succeed before export, because both
 * set the shared profile and service fields, and export rejects a missing one with
 * IllegalStateException. The candidates are three named service components, tried in a fixed
 * order, and the first compatible one is used. CliFileUpload is the output target: it copies the
 * published directory into a local folder after deleting earlier output chosen by the service's
 * filter. CliProgressCallback prints step progress to standard output.
 */
package galvovan.cli;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.util.tracker.ServiceTracker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileException;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.publish.custom.CustomPublishException;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.tools.file.FileUtil;

/**
 * Used to process publish profiles
 */
public class CustomExportCLI
{

	private MTStore store = ExtensionFramework.getStore();
	private PublishService service;
	private PublishProfile profile;
	/**
	 * Supplied at construction, then copied into the publish properties on every export.
	 */
	private final Map<String, String> parameters;

	public CustomExportCLI(Map<String, String> parameters)
	{
		this.parameters = parameters;

		ServiceTracker st = ExtensionFramework.createServiceTracker(PublishService.class.getName());
		st.open();
	}

	/**
	 * Throws IllegalArgumentException if the file is missing. Each of the three services is
	 * awaited for up to 60 seconds, so the call can block for several minutes when none is
	 * registered. The first service whose isImportCompatible accepts the file imports the profile.
	 * A PublishProfileException is rethrown wrapped in RuntimeException, and if no service accepts
	 * the file a RuntimeException is thrown.
	 */
	public void setProfileFile(File profileFile) throws Exception
	{
		if(! profileFile.exists())
		{
			throw new IllegalArgumentException("file does not exist: " + profileFile);
		}

		PublishService html = (PublishService)waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-service");
		PublishService html2 = (PublishService)waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-html-v2");
		PublishService report = (PublishService)waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.report-publish-service");

		try
		{
			if(html != null)
			{
				if(html.isImportCompatible(profileFile))
				{
					service = html;
					profile = html.importProfile(profileFile);
					return;
				}
			}

			if(html2 != null)
			{
				if(html2.isImportCompatible(profileFile))
				{
					service = html2;
					profile = html2.importProfile(profileFile);
					return;
				}
			}

			if(report != null)
			{
				if(report.isImportCompatible(profileFile))
				{
					service = report;
					profile = report.importProfile(profileFile);
					return;
				}
			}
		}
		catch(PublishProfileException ex)
		{
			throw new RuntimeException(ex);
		}

		throw new RuntimeException("Could not find a PublishService for the profile '" + profileFile + "'");
	}

	private Object waitForService(String className, String componentName)
	{
		// Waits up to 60 * 1000 = 60000 ms and yields null instead of failing when the component
		// does not appear, so callers skip that candidate.
		return ExtensionFramework.waitForServices(className, componentName, null, 60 * 1000).orElse(null);
	}

	/**
	 * Opens its own tracker, waits up to 60 seconds for at least one service, then snapshots every
	 * tracked service. The tracker is closed in finally. A null snapshot or an interrupted wait
	 * yields an empty list.
	 */
	private <T> List<T> waitForServices(Class<T> cls)
	{
		List<T> result = new ArrayList<>();
		ServiceTracker st = ExtensionFramework.createServiceTracker(cls.getName());

		st.open();

		try
		{
			st.waitForService(60 * 1000);
			Object[] services = st.getServices();

			for(Object s : services == null ? new Object[0] : services)
			{
				result.add((T)s);
			}
		}
		catch(InterruptedException ex)
		{

		}
		finally
		{
			st.close();
		}

		return result;
	}

	/**
	 * Compares titles case-insensitively across every profile from every locator. The first
	 * matching profile that some service accepts ends the search. A matching profile that no
	 * service accepts is logged and cleared, and the search continues, so a later profile with the
	 * same title can still be chosen. If nothing is chosen, a RuntimeException names the title.
	 */
	public void setProfileName(String name) throws Exception
	{

		List<PublishProfileLocatorService> locators = waitForServices(PublishProfileLocatorService.class);

		for(PublishProfileLocatorService locator: locators)
		{
			for(PublishProfile prof: locator.findProfiles())
			{
				if(prof.getTitle().compareToIgnoreCase(name) == 0)
				{
					this.profile = prof;

					PublishService html = (PublishService)waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-service");
					PublishService html2 = (PublishService)waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-html-v2");
					PublishService report = (PublishService)waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.report-publish-service");

					try
					{
						if(html != null)
						{
							if(html.isCompatible(profile))
							{
								this.service = html;
								return;
							}
						}

						if(html2 != null)
						{
							if(html2.isCompatible(profile))
							{
								this.service = html2;
								return;
							}
						}

						if(report != null)
						{
							if(report.isCompatible(profile))
							{
								this.service = report;
								return;
							}
						}
					}
					catch(PublishProfileException ex)
					{
						throw new RuntimeException(ex);
					}

					Logger.getLogger(CustomExportCLI.class.getName()).log(Level.SEVERE, "Found a profile, but no service is compatible with it!");
					// Clearing the profile keeps export from proceeding with a profile that has no
					// service.
					this.profile = null;
				}
			}
		}

		throw new RuntimeException("Could not find profile with name: " + name);
	}

	public void export(UploadProfile outputDir)throws MTAccessException, CustomPublishException, IOException
	{

		if(profile == null)
		{
			throw new IllegalStateException("No profile selected, setProfile...() must be called first");
		}

		if(service == null)
		{
			throw new IllegalStateException("No service, setProfile...() must be called first");
		}

		// The string parameters are copied into an Object-valued map because publish takes one.
		Map<String,Object> props = new HashMap<>();
		props.putAll(parameters);

		service.publish(profile, outputDir, new CliProgressCallback(), props, false, new HashMap<>());
	}

	/**
	 * Upload profile backed by a local directory, with ID 0. It is not webbable or browsable and
	 * has no upload service class, and save and remove are unsupported.
	 */
	public static class CliFileUpload implements UploadProfile
	{
		private File output;

		public CliFileUpload(File output)
		{
			this.output = output;
		}

		@Override
		public long getID()
		{
			return 0;
		}

		@Override
		public boolean isEditable()
		{
			return true;
		}

		@Override
		public void save() throws IOException
		{
			throw new UnsupportedOperationException("Not supported yet.");
		}

		@Override
		public void remove() throws IOException
		{
			throw new UnsupportedOperationException("Not supported yet.");
		}

		@Override
		public String getTitle()
		{
			return "CLI File Upload";
		}

		@Override
		public String getDescription()
		{
			return "CLI File Upload";
		}

		@Override
		public URL getURL()
		{
			try
			{
				// Returns the directory's file URL, or null after logging if the URL cannot be
				// formed.
				return output.toURI().toURL();
			}
			catch(MalformedURLException ex)
			{
				Logger.getLogger(CustomExportCLI.class.getName()).log(Level.SEVERE, null, ex);
				return null;
			}
		}

                /**
                 * A failure while deleting earlier output is logged and swallowed, so the copy
                 * always runs. The copy overwrites existing files in output.
                 */
                public void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress) throws UploadException, IOException
                {
                        // Remove previous published content
                        try
                        {
                            Logger.getLogger(CliFileUpload.class.getName()).log(Level.INFO, "Removing previous publications");

                            removePreviousPublished(removeExistingFilter);
                        }
                        catch (Exception e)
                        {
                            Logger.getLogger(CliFileUpload.class.getName()).log(Level.INFO, "Failed to remove previous publications", e);
                        }

                        FileUtil.copyOverwriteDirectory(source, output);
                        
                }

		@Override
		public Class<? extends UploadService> getUploadService()
		{
			return null;
		}

		@Override
		public boolean isWebbable()
		{
			return false;
		}

		@Override
		public boolean isBrowsable()
		{
			return false;
		}

		@Override
		public URL getBrowsableURL() throws MalformedURLException
		{
			throw new UnsupportedOperationException("Not supported.");
		}

		private void removePreviousPublished(BiFunction<Path, String, Boolean> removeExistingFilter) throws IOException
		{
			List<Path> removeFiles;
			// Only the immediate entries of output are listed and passed to the filter, with each
			// entry's path and file name. Files.list throws if output is missing, which upload
			// catches. The matches are collected before deleting so the directory is not changed
			// while the stream is open.
			try(Stream<Path> list = Files.list(output.toPath()))
			{
				removeFiles = list.filter(path -> removeExistingFilter.apply(path, path.getFileName().toString())).
						collect(Collectors.toList());
			}

			for(Path p: removeFiles)
			{
				// Regular files are deleted directly, and directories are removed recursively.
				if(Files.isRegularFile(p))
				{
					Files.delete(p);
				}

				if(Files.isDirectory(p))
				{
					FileUtil.deltree(p.toFile());
				}
			}
		}

	}

    private static class CliProgressCallback implements ProgressCallback
    {
        private int steps;
        private int nextPercent;
        public CliProgressCallback()
        {

        }

        public void startProgress(int steps)
        {

        this.steps = steps;
        }

        public void startStep(int step, String description, boolean indeterminate)
        {
            // Each step restarts the threshold at 10%. The zero-based step index is printed
            // one-based, e.g. step 0 of 3 prints "(1/3)".
            nextPercent = 10;
            System.out.format("%n%s (%d/%d) %s %n", description, step+1, steps, new Date().toString());
        }

        public void stepProgress(int percent)
        {
            // Prints every 10% threshold reached since the last call. For example, a jump from the
            // start to 35 prints "10% 20% 30% " and leaves nextPercent at 40, so a later 38 prints
            // nothing.
            while (percent >= nextPercent)
            {
                System.out.print(nextPercent + "% ");
                nextPercent += 10;
            }
        }

        public void stepDescription(String description)
        {

        }

        public void finished()
        {

        }

        /**
         * Never reports an abort, so publication runs until it finishes or fails.
         */
        public boolean isUserAborting()
        {

                return false;
        }

        public void aborted()
        {
            System.out.println("User aborted");
        }

        public void exception(Exception ex)
        {
            System.out.println("Exception occurred: " + ex.getMessage());
        }

        public void log(String msg)
        {
            System.out.println("Log: " + msg);
        }

        public boolean isGUI()
        {

            return false;
        }

        public void logWarning(String msg)
        {
            System.out.println("WARNING: " + msg);

        }
    }
}
