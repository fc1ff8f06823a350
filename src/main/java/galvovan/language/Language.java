package galvovan.language;

/**
 * A language of the user interface.
 */
public enum Language
{
	/**
	 * This is the only constant, and Babel always reports it.
	 */
	ENGLISH("en");

	private final String isoName;

	Language(String isoName)
	{
		this.isoName = isoName;
	}

	/**
	 * Returns the ISO 639-1 code, e.g. "en".
	 */
	public String getISOName()
	{
		return isoName;
	}
}
