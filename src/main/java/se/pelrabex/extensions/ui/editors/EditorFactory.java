package se.pelrabex.extensions.ui.editors;

/**
 * A service that makes editors for the objects it supports.
 */
public interface EditorFactory
{
	/**
	 * The support for editing the object in the requested context, or null when the factory does not support it.
	 */
	EditSupport getSupport(Object o, String requestedContext);

	/**
	 * Expects a support from getSupport, which is null when the factory does not support the
	 * object.
	 */
	Editor getEditor(EditSupport support);
}
