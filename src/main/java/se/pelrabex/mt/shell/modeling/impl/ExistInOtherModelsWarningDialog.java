package se.pelrabex.mt.shell.modeling.impl;

import galvovan.ApplicationProperties;

/**
 * The warning that a renamed symbol also occurs in other models; the user's choice whether to look for them is kept in
 * the application properties.
 */
public final class ExistInOtherModelsWarningDialog
{
	private static final String LOOK_FOR_OCCURRENCES = "modeling.lookForOccurrencesInOtherModels";

	private ExistInOtherModelsWarningDialog()
	{
	}

	/**
	 * Whether renaming a symbol warns when the symbol occurs in other models.
	 */
	public static boolean isLookForOccurrencesInOtherModels()
	{
		return ApplicationProperties.getBoolean(LOOK_FOR_OCCURRENCES, true);
	}
}
