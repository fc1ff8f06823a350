package se.pelrabex.mt.shell.modeling.impl.dnd;

/**
 * Thrown when the system clipboard cannot take the copied items.
 */
public class ClipboardException extends Exception
{
	/**
	 * The clipboard or rendering failure is kept as the cause.
	 */
	public ClipboardException(Throwable cause)
	{
		super(cause);
	}
}
