package se.pelrabex.extensions.ui;

import javax.swing.KeyStroke;

/**
 * An action of the shell's menu bar, with an id and an optional key stroke.
 */
public interface ShellAction
{
	/**
	 * Identifies the action; getKeyStroke may return null, because the key stroke is optional.
	 */
	String getID();

	KeyStroke getKeyStroke();

	boolean isRunnable();

	void run();

	void setEnabled(boolean enabled);

	void setSelected(boolean selected);
}
