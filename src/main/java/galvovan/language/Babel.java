/*
 * Reads one properties bundle once, when the class is initialised, and shares it through
 * getInstance. There is no locale lookup, and getCurrentLanguage always returns English. A missing
 * or unreadable resource throws during class initialisation, so the first use of Babel fails.
 */
package galvovan.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The language of the user interface and its bundle of texts ({@code /language/language.properties}, UTF-8).
 */
public final class Babel
{
	private static final String BUNDLE = "/language/language.properties";
	private static final Babel INSTANCE = new Babel();

	private final ResourceBundle bundle;

	private Babel()
	{
		try (InputStream in = Babel.class.getResourceAsStream(BUNDLE))
		{
			if (in == null)
			{
				throw new IllegalStateException("Missing resource " + BUNDLE);
			}
			// The Reader decodes the file explicitly as UTF-8, so non-ASCII texts need no escapes.
			bundle = new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException("Could not read " + BUNDLE, ex);
		}
	}

	public static Babel getInstance()
	{
		return INSTANCE;
	}

	public ResourceBundle getLanguageBundle()
	{
		return bundle;
	}

	public Language getCurrentLanguage()
	{
		return Language.ENGLISH;
	}
}
