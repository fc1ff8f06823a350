/*
 * Publishing failure; as a CustomPublishException, handlers catching that type also catch it.
 */
package se.pelrabex.extensions.publish;

import se.pelrabex.extensions.publish.custom.CustomPublishException;

/**
 * Publishing failed.
 */
public class PublishException extends CustomPublishException
{
	public PublishException(String message)
	{
		super(message);
	}

	public PublishException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
