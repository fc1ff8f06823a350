/*
 * Keeps breakdown links in the store's current workspace, where a breakdown is a model whose
 * parent is the symbol or edge. Creating makes a new model titled after the symbol or edge, with
 * it as parent. Linking sets the parent of an existing model and unlinking clears it. Finding asks
 * the symbol or edge for its breakdown headers.
 */
package se.pelrabex.mt.shell.modeling.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import se.pelrabex.extensions.store.MTCompleteEdge;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.mt.shell.modeling.BreakdownsModel;

/**
 * The breakdowns of the open workspace of the store: a breakdown is a model whose parent is the symbol or edge.
 */
public class DefaultBreakdownsModel implements BreakdownsModel
{
	private final MTStore store;

	public DefaultBreakdownsModel(MTStore store)
	{
		this.store = store;
	}

	@Override
	public MTModelHeader createBreakdown(ModelType type, MTCompleteVertex vertex) throws Exception
	{
		// The vertex itself is not the parent: both the title and the parent come from the symbol
		// it shows.
		return store.getCurrentWorkspace().createModel(type, vertex.getSymbol().getTitle(), vertex.getSymbol());
	}

	@Override
	public MTModelHeader createBreakdown(ModelType type, MTCompleteEdge edge) throws Exception
	{
		return store.getCurrentWorkspace().createModel(type, edge.getTitle(), edge);
	}

	@Override
	public void createBreakdown(MTModelHeader model, MTCompleteSymbol symbol) throws Exception
	{
		store.getCurrentWorkspace().setParent(model, symbol);
	}

	@Override
	public void createBreakdown(MTModelHeader model, MTEdgeHeader edge) throws Exception
	{
		store.getCurrentWorkspace().setParent(model, edge);
	}

	@Override
	public Set<MTModelHeader> findBreakdowns(MTCompleteSymbol symbol) throws Exception
	{
		// Copying into a LinkedHashSet keeps the order the symbol gives and drops repeated
		// headers.
		return new LinkedHashSet<MTModelHeader>(symbol.findBreakdownHeaders());
	}

	@Override
	public Set<MTModelHeader> findBreakdowns(MTCompleteEdge edge) throws Exception
	{
		return new LinkedHashSet<MTModelHeader>(edge.findBreakdownHeaders());
	}

	@Override
	public void removeBreakdown(MTModelHeader model, MTCompleteSymbol symbol) throws Exception
	{
		// Unlinking clears the model's parent whatever it is, and the symbol is not passed to the
		// store.
		store.getCurrentWorkspace().setParent(model, null);
	}

	@Override
	public void removeBreakdown(MTModelHeader model, MTCompleteEdge edge) throws Exception
	{
		store.getCurrentWorkspace().setParent(model, null);
	}
}
