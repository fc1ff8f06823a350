/*
 * Declares the callbacks a ModelingModel sends its listeners, each with an event that carries the
 * source, id and language, while ModelingModelAdapter gives empty bodies.
 */
package se.pelrabex.mt.shell.modeling;

import java.util.EventListener;

/**
 * Receives the changes of a {@link ModelingModel}.
 */
public interface ModelingModelListener extends EventListener
{
	void languageChanged(ModelingModelEvent evt);

	void symbolTypesChanged(ModelingModelEvent evt);

	void edgeTypesChanged(ModelingModelEvent evt);

	void modelChanged(ModelingModelEvent evt);

	void modelLoaded(ModelingModelEvent evt);
}
