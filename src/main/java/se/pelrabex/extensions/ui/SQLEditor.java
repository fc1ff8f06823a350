package se.pelrabex.extensions.ui;

import javax.swing.JFrame;

/**
 * A service that shows an editor running SQL on the open repository.
 */
public interface SQLEditor
{
	/**
	 * Shows the editor over the parent frame; modal decides whether it blocks input to that frame.
	 */
	void show(JFrame parent, boolean modal);
}
