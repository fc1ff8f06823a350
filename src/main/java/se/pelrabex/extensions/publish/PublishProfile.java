package se.pelrabex.extensions.publish;

/**
 * A saved publish profile: its type, title, description and serialised data.
 */
public interface PublishProfile
{
	String getType();

	String getTitle();

	String getDescription();

	/**
	 * Serialised settings, read by the publish service with the matching profile type.
	 */
	byte[] getProfileData();
}
