package se.pelrabex.mt.shell.modeling;

/**
 * Thrown when a change would make the model invalid.
 */
public class ValidationException extends RuntimeException
{
	/**
	 * Unchecked so it can leave lambdas and undo callbacks that declare no checked exceptions.
	 */
	public ValidationException(String message)
	{
		super(message);
	}
}
