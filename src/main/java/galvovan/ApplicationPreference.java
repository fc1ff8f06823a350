package galvovan;

/**
 * The areas of the application settings whose editability the application profile decides.
 */
public enum ApplicationPreference
{
	/**
	 * Each area is passed to ApplicationProfileDudemeister.getEditability, which allows every one.
	 */
	LocalRepository,
	ServerRepositories,
	Plugin,
	Proxy
}
