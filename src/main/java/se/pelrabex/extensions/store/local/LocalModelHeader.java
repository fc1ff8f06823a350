package se.pelrabex.extensions.store.local;

import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.WorkflowState;

/**
 * A model of a local repository as listed: id, title, type id, prefix and workflow state.
 */
class LocalModelHeader extends LocalTitled implements MTModel
{
	final String typeID;
	final String prefix;
	final WorkflowState state;

	LocalModelHeader(long id, String title, String typeID, String prefix, WorkflowState state)
	{
		// A null title becomes an empty string, so the title read back is never null.
		super(id, title == null ? "" : title);
		this.typeID = typeID;
		this.prefix = prefix;
		this.state = state;
	}

	@Override
	public String getTypeID()
	{
		return typeID;
	}

	@Override
	public String getPrefix()
	{
		return prefix;
	}

	@Override
	public WorkflowState getWorkflowState()
	{
		return state;
	}
}
