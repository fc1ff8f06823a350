package se.pelrabex.extensions.ui;

import java.util.EventListener;

/**
 * Listens to the pages of a binder.
 */
public interface BinderListener extends EventListener
{
	/**
	 * BinderAdapter implements all three as no-ops for partial listeners.
	 */
	void pageOpened(BinderEvent evt);

	void pageClosed(BinderEvent evt);

	void pageSelected(BinderEvent evt);
}
