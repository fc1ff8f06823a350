package galvovan;

/**
 * The switches of the application profile: which features this installation offers.
 */
public final class ApplicationProfileDudemeister
{
	/**
	 * Every switch returns a constant: all features are on, shadows and non-owned transparency are
	 * off.
	 */
	private static final ApplicationProfileDudemeister INSTANCE = new ApplicationProfileDudemeister();

	private ApplicationProfileDudemeister()
	{
	}

	public static ApplicationProfileDudemeister instance()
	{
		return INSTANCE;
	}

	public boolean isLocalRepositoryEnabled()
	{
		return true;
	}

	public boolean isLocalRepositoryFolderViewEnabled()
	{
		return true;
	}

	public boolean isLocalRepositoryBackupEnabled()
	{
		return true;
	}

	public boolean isLocalRepositoryRestoreEnabled()
	{
		return true;
	}

	public boolean isLocalRepositoryRestoreDemoEnabled()
	{
		return true;
	}

	public boolean isServerRepositoryEnabled()
	{
		return true;
	}

	/**
	 * Tells whether the user may change the settings of the area.
	 */
	public boolean getEditability(ApplicationPreference preference)
	{
		// The area is not consulted; every area is editable.
		return true;
	}

	public boolean isDrawShadows()
	{
		return false;
	}

	public boolean isDrawNonownedTransparent()
	{
		return false;
	}

	public boolean isUseObjectIdentity()
	{
		return true;
	}
}
