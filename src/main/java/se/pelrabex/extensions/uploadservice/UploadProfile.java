package se.pelrabex.extensions.uploadservice;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.BiFunction;

import se.pelrabex.extensions.ui.ProgressCallback;

/**
 * A target that published content is uploaded to.
 */
public interface UploadProfile
{
	long getID();

	String getTitle();

	String getDescription();

	URL getURL();

	boolean isEditable();

	boolean isWebbable();

	boolean isBrowsable();

	/**
	 * Declared to throw, so callers must handle a browsable URL that cannot be formed.
	 */
	URL getBrowsableURL() throws MalformedURLException;

	/**
	 * The class, not an instance, is returned; the registered service of that class handles this
	 * profile.
	 */
	Class<? extends UploadService> getUploadService();

	void save() throws IOException;

	void remove() throws IOException;

	/**
	 * Copies the content of the source folder to the target, after removing the existing entries (path, file name) the filter accepts.
	 */
	void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress) throws UploadException, IOException;
}
