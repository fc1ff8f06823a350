package se.pelrabex.mt.osgi;

import se.pelrabex.mt.shell.binder.BinderImpl;

/**
 * The main window in which the shell shows its model pages.
 */
public interface ModelingFrame
{
	/**
	 * Embeds the shell's binder (the tab pane of the pages); the frame's getBinder() returns it from then on.
	 */
	void setBinder(BinderImpl binder);
}
