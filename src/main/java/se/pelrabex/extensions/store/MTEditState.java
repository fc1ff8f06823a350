/*
 * Immutable value of three flags; isEditable is true only when write permission is held and
 * neither the revision nor the workspace is locked.
 */
package se.pelrabex.extensions.store;

/**
 * Whether the current user may edit an object now, and why not.
 */
public final class MTEditState
{
	private final boolean writePermission;
	private final boolean revisionLocked;
	private final boolean workspaceLocked;

	public MTEditState(boolean writePermission, boolean revisionLocked, boolean workspaceLocked)
	{
		this.writePermission = writePermission;
		this.revisionLocked = revisionLocked;
		this.workspaceLocked = workspaceLocked;
	}

	/**
	 * Example: permission true, revision unlocked and workspace locked gives false; there is no
	 * getter for the workspace flag, so only this method reflects it.
	 */
	public boolean isEditable()
	{
		return writePermission && !revisionLocked && !workspaceLocked;
	}

	public boolean hasWritePermission()
	{
		return writePermission;
	}

	public boolean isRevisionLocked()
	{
		return revisionLocked;
	}
}
