package se.pelrabex.extensions.store.local;

/**
 * A stored object with a fixed title, which is also its text.
 */
abstract class LocalTitled extends LocalObject
{
	/**
	 * toString() goes through getTitle(), so an override such as LocalSymbol's changes the text
	 * too.
	 */
	private final String title;

	LocalTitled(long id, String title)
	{
		super(id);
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public String toString()
	{
		return getTitle();
	}
}
