/*
 * Lists the workflow states and gives each an icon base name, from which the small and large icon
 * file names are built.
 */
package se.pelrabex.extensions.store;

/**
 * The workflow state of a model or symbol revision.
 */
public enum WorkflowState
{
	DRAFT("wf_draft"), NEW("wf_new"), EDITABLE("wf_editable"), UNDER_REVISION("wf_under_revision"),
	UNDER_APPROVAL("wf_under_approval"), APPROVED("wf_approved"), UNDER_REVIEW("wf_under_review"), ARCHIVED("wf_archived");

	private final String iconName;

	WorkflowState(String iconName)
	{
		this.iconName = iconName;
	}

	/**
	 * Example: DRAFT gives wf_draft_small.png here, and getLargeIconName gives wf_draft.png.
	 */
	public String getSmallIconName()
	{
		return iconName + "_small.png";
	}

	public String getLargeIconName()
	{
		return iconName + ".png";
	}
}
