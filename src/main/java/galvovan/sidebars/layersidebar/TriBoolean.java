package galvovan.sidebars.layersidebar;

/**
 * The visibility of a layer: shown, hidden, or shown dimmed (TRULSE).
 */
public enum TriBoolean
{
	TRUE, FALSE, TRULSE;

	/**
	 * The state a click on the eye moves to: shown, dimmed, hidden, shown again.
	 */
	public TriBoolean next()
	{
		// FALSE falls to default and goes back to TRUE.
		switch (this)
		{
			case TRUE:
				return TRULSE;
			case TRULSE:
				return FALSE;
			default:
				return TRUE;
		}
	}
}
