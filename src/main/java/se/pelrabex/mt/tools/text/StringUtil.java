package se.pelrabex.mt.tools.text;

/**
 * Text helpers.
 */
public final class StringUtil
{
	/**
	 * The text without the characters that file names may not hold (\ / : * ? " < > | and control characters).
	 */
	public static String stripFileNameOfInvalidCharacters(String text)
	{
		// \p{Cntrl} covers ASCII 0–31 and 127. Trimming comes last, so "a:b?.txt " gives "ab.txt".
		// The result may be empty, and null text throws.
		return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "").trim();
	}
}
