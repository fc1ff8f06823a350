package se.pelrabex.mt.shell.modeling.impl;

import galvovan.ApplicationProperties;

/**
 * The warning about symbols of the same name; the user's choice whether to look for them is kept in the application properties.
 */
public final class DuplicateWarningDialog
{
	private static final String LOOK_FOR_DUPLICATES = "modeling.lookForDuplicates";

	private DuplicateWarningDialog()
	{
	}

	/**
	 * Whether a new or renamed symbol is checked for symbols of the same name.
	 */
	public static boolean isLookForDuplicates()
	{
		return ApplicationProperties.getBoolean(LOOK_FOR_DUPLICATES, true);
	}
}
