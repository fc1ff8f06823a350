package se.pelrabex.extensions.store;

import se.pelrabex.extensions.store.query.MTQueryBuilder;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;

/**
 * The open workspace: its models and symbols.
 */
public interface MTWorkspace extends MTWorkspaceHeader
{
	boolean isLocked();

	MTQueryBuilder createQuery();

	MTModel createModel(ModelType type, String title, MTDataObject parentOrNull) throws MTAccessException;

	MTCompleteModel loadModel(MTModelHeader model) throws MTAccessException;

	void setWorkflowState(MTModelHeader model, WorkflowState state) throws MTAccessException;

	MTSymbol createSymbol(SymbolType type, String title) throws MTAccessException;

	MTCompleteSymbol loadSymbol(long id) throws MTAccessException;

	/**
	 * Makes the model a breakdown of the symbol or edge, or of nothing with null.
	 */
	void setParent(MTModelHeader model, MTDataObject parentOrNull) throws MTAccessException;

	void setPrefix(MTModelHeader model, String prefix) throws MTAccessException;

	MTRevisionOperation createRevisionOperation(MTCompleteSymbol symbol) throws MTAccessException;
}
