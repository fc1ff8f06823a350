/*
 * Keeps a publish profile as one Properties table that is both its live settings and its file
 * form. The public constructor fills in type and title, read loads a .publishx file into an empty
 * table, get and set reach any key, and getProfileData and write store the table as UTF-8
 * properties text.
 */
package se.pelrabex.mt.publish.html;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import se.pelrabex.extensions.publish.MutablePublishProfile;

/**
 * A publish profile as a .publishx file: UTF-8 Java properties holding its type, title, description and the settings of its service.
 */
public class PublishxProfile implements MutablePublishProfile
{
	private final Properties properties = new Properties();

	public PublishxProfile(String type, String title)
	{
		properties.setProperty("type", type);
		properties.setProperty("title", title);
	}

	/**
	 * Used by read, which starts from an empty table so every key comes from the file.
	 */
	private PublishxProfile()
	{
	}

	/**
	 * Reads a profile file; a file that is no profile gives a profile without type.
	 */
	public static PublishxProfile read(File file) throws IOException
	{
		PublishxProfile profile = new PublishxProfile();
		try (InputStream in = Files.newInputStream(file.toPath()))
		{
			// Properties.load accepts nearly any text, so a non-profile file usually loads without
			// error and just lacks the expected keys.
			profile.properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return profile;
	}

	public void write(File file) throws IOException
	{
		Files.write(file.toPath(), getProfileData());
	}

	public String get(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}

	public void set(String key, String value)
	{
		properties.setProperty(key, value);
	}

	@Override
	public String getType()
	{
		// Missing keys read as an empty string, never null.
		return get("type", "");
	}

	@Override
	public String getTitle()
	{
		return get("title", "");
	}

	@Override
	public String getDescription()
	{
		return get("description", "");
	}

	@Override
	public byte[] getProfileData()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An explicit UTF-8 writer matches the reader in read, so non-Latin titles survive a round
		// trip.
		try (Writer out = new OutputStreamWriter(bytes, StandardCharsets.UTF_8))
		{
			properties.store(out, null);
		}
		catch (IOException ex)
		{
			// The interface method declares no exception, so any from the in-memory stream is
			// rethrown unchecked.
			throw new IllegalStateException(ex);
		}
		return bytes.toByteArray();
	}

	@Override
	public String toString()
	{
		return getTitle();
	}
}
