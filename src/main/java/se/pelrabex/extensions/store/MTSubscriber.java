package se.pelrabex.extensions.store;

/**
 * Someone who is told about changes of a model.
 */
public interface MTSubscriber
{
	String getName();
}
