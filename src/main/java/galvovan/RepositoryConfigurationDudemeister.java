package galvovan;

/**
 * The switches of the repository configuration: which modelling features the repositories offer.
 */
public final class RepositoryConfigurationDudemeister
{
	/**
	 * Constant switches: label fonts editable, lists and quickdraw on, paper layout off.
	 */
	private static final RepositoryConfigurationDudemeister INSTANCE = new RepositoryConfigurationDudemeister();

	private RepositoryConfigurationDudemeister()
	{
	}

	public static RepositoryConfigurationDudemeister instance()
	{
		return INSTANCE;
	}

	public boolean canEditLabelFonts()
	{
		return true;
	}

	public boolean isPaperLayout()
	{
		return false;
	}

	public boolean isLists()
	{
		return true;
	}

	public boolean isQuickdraw()
	{
		return true;
	}
}
