package se.pelrabex.extensions.type;

/**
 * A type of model (a notation) contributed by a modelling module; implementations must have sound equals and hashCode.
 */
public interface ModelType
{
	/**
	 * The id that Types.modelType compares with equals.
	 */
	String getID();

	String getName();
}
