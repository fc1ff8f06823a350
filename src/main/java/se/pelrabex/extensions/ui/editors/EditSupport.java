package se.pelrabex.extensions.ui.editors;

import java.util.function.Consumer;

/**
 * The object being edited and what happens when it is saved.
 */
public interface EditSupport
{
	/**
	 * Sets the callback called with the object after the editor saved it (may be null).
	 */
	void setOnSave(Consumer<?> onSave);
}
