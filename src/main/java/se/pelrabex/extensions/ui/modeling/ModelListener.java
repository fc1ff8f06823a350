package se.pelrabex.extensions.ui.modeling;

import se.pelrabex.extensions.type.ModelType;

/**
 * A service that listens to the models of the types it supports.
 */
public interface ModelListener
{
	/**
	 * Listening applies only to models whose type this returns true for.
	 */
	boolean supportsModel(ModelType type);
}
