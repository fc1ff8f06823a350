/*
 * Covers a window while work runs: registered listeners take mouse events and consume key events.
 * Showing the pane starts an 80 ms timer and asks for focus; hiding it stops the timer. Each tick
 * advances the frame and repaints. The paint draws a light white veil and then twelve bars around
 * the centre, whose brightness moves with the frame.
 */
package se.pelrabex.mt.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A glass pane for busy mode: while visible it takes every mouse and key event and shows a turning ticker.
 */
public class UIWorkingGlassPane extends JComponent
{
	private static final int BARS = 12;

	private final Timer timer = new Timer(80, e -> step());

	private int frame;

	public UIWorkingGlassPane()
	{
		setOpaque(false);
		// An empty adapter is enough: a component with mouse listeners receives the mouse events
		// itself, so they don't reach the components below.
		final MouseAdapter swallow = new MouseAdapter()
		{
		};
		addMouseListener(swallow);
		addMouseMotionListener(swallow);
		addMouseWheelListener(swallow);
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				e.consume();
			}

			@Override
			public void keyTyped(KeyEvent e)
			{
				e.consume();
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				e.consume();
			}
		});
		// Otherwise Tab and Shift+Tab would move focus out of the pane instead of arriving as
		// consumed key events.
		setFocusTraversalKeysEnabled(false);
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			timer.start();
			// Focus is needed for the key listener to receive key events.
			requestFocusInWindow();
		}
		else
		{
			timer.stop();
		}
	}

	private void step()
	{
		// Cycles 0 to 11, one step per bar.
		frame = (frame + 1) % BARS;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// A copy of the context, so the translate, rotate and composite changes don't reach the
		// caller's Graphics; disposed at the end.
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.translate(getWidth() / 2, getHeight() / 2);
		for (int i = 0; i < BARS; i++)
		{
			// Alpha runs from 0.15 to 1.0: with frame 3, bar 3 gives (0/11) and 0.15, and bar 2
			// gives (11/11) and 1.0, so the brightest bar sits just before the frame's bar.
			final float alpha = 0.15f + 0.85f * (((i - frame + BARS) % BARS) / (float) (BARS - 1));
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			g2.setColor(Color.DARK_GRAY);
			g2.fillRoundRect(10, -2, 12, 4, 4, 4);
			// Twelve turns of 2π/12 each make one full circle.
			g2.rotate(2 * Math.PI / BARS);
		}
		g2.dispose();
	}
}
