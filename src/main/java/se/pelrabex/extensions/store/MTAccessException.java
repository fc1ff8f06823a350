package se.pelrabex.extensions.store;

/**
 * Thrown when the store refuses an operation: a missing privilege or a failed access to the repository.
 */
public class MTAccessException extends Exception
{
	/**
	 * Checked, so store operations must declare or handle a refused access.
	 */
	public MTAccessException(String message)
	{
		super(message);
	}

	public MTAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
