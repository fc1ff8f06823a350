package se.pelrabex.extensions.publish.custom;

/**
 * A custom (command line) export failed.
 */
public class CustomPublishException extends Exception
{
	/**
	 * Root of the publish exceptions. It is checked, so callers must catch or declare it.
	 */
	public CustomPublishException(String message)
	{
		super(message);
	}

	public CustomPublishException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
