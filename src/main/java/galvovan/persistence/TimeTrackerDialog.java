package galvovan.persistence;

/**
 * Dialog of the time tracker (keyboard-only action TRACK_TIME).
 */
public final class TimeTrackerDialog
{
	private TimeTrackerDialog()
	{
	}

	public static void showDialog()
	{
		throw new UnsupportedOperationException("issue 7: time tracker dialog");
	}
}
