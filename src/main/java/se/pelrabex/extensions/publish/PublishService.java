package se.pelrabex.extensions.publish;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;

/**
 * Publishes models with a kind of publish profile; registered as a service, found by its profile type or component name.
 */
public interface PublishService
{
	/**
	 * Matched against PublishProfile.getType to find the service for a profile.
	 */
	String getProfileType();

	String getName();

	String getDescription();

	Icon getSmallIcon();

	Icon getSmallIconSelected();

	boolean isCreatable();

	boolean isEditable();

	MutablePublishProfile createProfile(String name);

	/**
	 * onDone lets the caller continue after editing without blocking on the window.
	 */
	void editProfile(Window owner, MutablePublishProfile profile, Runnable onDone);

	/**
	 * Throws when the profile data cannot be read, as distinct from returning false for another
	 * service's profile.
	 */
	boolean isCompatible(PublishProfile profile) throws PublishProfileException;

	boolean isImportCompatible(File file) throws PublishProfileException;

	PublishProfile importProfile(File file) throws PublishProfileException, IOException;

	void exportProfile(PublishProfile profile, File file) throws IOException, PublishProfileException;

	boolean isAlwaysOverwrite(PublishProfile profile);

	/**
	 * Returns false when the profile cannot be published; the reason goes to message.
	 */
	boolean validateBeforePublish(PublishProfile profile, InvalidMessage message, Map<String, Object> properties);

	JComponent getPublishSettingsEditor(PublishProfile profile, UploadProfile target, Map<String, Object> properties);

	/**
	 * Failures surface as PublishException or IOException; progress reports along the way.
	 */
	void publish(PublishProfile profile, UploadProfile target, ProgressCallback progress, Map<String, Object> properties, boolean flag, Map<String, Object> extra) throws PublishException, IOException;

	/**
	 * Receives the reason why a profile is not valid for publishing.
	 */
	interface InvalidMessage
	{
	}
}
