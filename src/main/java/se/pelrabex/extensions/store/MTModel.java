package se.pelrabex.extensions.store;

/**
 * A stored model with its workflow state.
 */
public interface MTModel extends MTModelHeader
{
	WorkflowState getWorkflowState();
}
