package se.pelrabex.mt.ui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A key listener that hands the key events to pressed, released and typed.
 */
public abstract class UIKeyListener implements KeyListener
{
	/**
	 * Subclasses must implement all three, even when they leave some empty.
	 */
	public abstract void pressed(KeyEvent e);

	public abstract void released(KeyEvent e);

	public abstract void typed(KeyEvent e);

	@Override
	public void keyPressed(KeyEvent e)
	{
		pressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		released(e);
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		typed(e);
	}
}
