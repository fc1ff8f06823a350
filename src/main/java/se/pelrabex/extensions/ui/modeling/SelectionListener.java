package se.pelrabex.extensions.ui.modeling;

/**
 * Listens to the selection of the selected model page.
 */
public interface SelectionListener
{
	/**
	 * The selection changed; null when no model page is selected.
	 */
	void selectionChanged(Selection selection);
}
