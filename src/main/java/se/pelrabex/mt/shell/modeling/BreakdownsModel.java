/*
 * Declares how a page links models to diagram elements as breakdowns. It can create a new model of
 * a type for a vertex or edge and return its header, attach an existing model, list the linked
 * models, or unlink one. Every method may throw, and callers run it off the event thread.
 */
package se.pelrabex.mt.shell.modeling;

import java.util.Set;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.type.ModelType;

/**
 * The breakdowns of a page: models linked to a symbol or an edge. Called off the event thread.
 */
public interface BreakdownsModel
{
	MTModelHeader createBreakdown(ModelType type, MTCompleteVertex vertex) throws Exception;

	MTModelHeader createBreakdown(ModelType type, MTCompleteEdge edge) throws Exception;

	/**
	 * Unlike the overloads that take a type, these link a model that already exists and return
	 * nothing.
	 */
	void createBreakdown(MTModelHeader model, MTCompleteSymbol symbol) throws Exception;

	void createBreakdown(MTModelHeader model, MTEdgeHeader edge) throws Exception;

	Set<MTModelHeader> findBreakdowns(MTCompleteSymbol symbol) throws Exception;

	Set<MTModelHeader> findBreakdowns(MTCompleteEdge edge) throws Exception;

	void removeBreakdown(MTModelHeader model, MTCompleteSymbol symbol) throws Exception;

	void removeBreakdown(MTModelHeader model, MTCompleteEdge edge) throws Exception;
}
