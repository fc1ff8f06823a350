package se.pelrabex.extensions.ui.selectors;

import javax.swing.JComponent;

/**
 * A component for selecting content; the selection is described by a T.
 */
public interface ContentSelector<T>
{
	/**
	 * Sets the context (a key prefix) in which the selection is remembered.
	 */
	void setSelectionContext(String context);

	/**
	 * The component that shows the selector.
	 */
	JComponent getSelectorUI();
}
