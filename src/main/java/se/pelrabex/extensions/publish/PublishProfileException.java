package se.pelrabex.extensions.publish;

/**
 * A publish profile could not be read, written or checked.
 */
public class PublishProfileException extends PublishException
{
	/**
	 * A PublishException, so publish callers need no separate catch for profile errors.
	 */
	public PublishProfileException(String message)
	{
		super(message);
	}

	public PublishProfileException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
