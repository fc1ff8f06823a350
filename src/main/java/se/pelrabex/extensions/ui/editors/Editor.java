package se.pelrabex.extensions.ui.editors;

/**
 * An editor of the object of an edit support.
 */
public interface Editor
{
	/**
	 * Starts editing; x and y place the editor on the screen, -1 and -1 let the editor choose.
	 */
	void startEdit(EditSupport support, int x, int y);
}
