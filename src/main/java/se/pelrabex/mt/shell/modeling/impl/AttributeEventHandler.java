package se.pelrabex.mt.shell.modeling.impl;

import java.util.Set;

import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.osgi.ShellImpl;

/**
 * Handles the attribute events of the model pages of one shell; it keeps live references to the shell's model and symbol types.
 */
public class AttributeEventHandler
{
	private final ShellImpl shell;
	private final MTStore store;
	private Set<ModelType> modelTypes;
	private Set<SymbolType> symbolTypes;

	public AttributeEventHandler(ShellImpl shell, MTStore store, Set<ModelType> modelTypes, Set<SymbolType> symbolTypes)
	{
		this.shell = shell;
		this.store = store;
		// The sets are kept by reference, so later changes to them by the shell show here without
		// a call to typesChanged.
		this.modelTypes = modelTypes;
		this.symbolTypes = symbolTypes;
	}

	/**
	 * Symbol types come first here, the reverse of the constructor's order.
	 */
	public void typesChanged(Set<SymbolType> symbolTypes, Set<ModelType> modelTypes)
	{
		this.symbolTypes = symbolTypes;
		this.modelTypes = modelTypes;
	}

	/**
	 * Drops the references to the shell's types; the handler is not used after this.
	 */
	public void dispose()
	{
		// Any use of the types after this meets null.
		modelTypes = null;
		symbolTypes = null;
	}
}
