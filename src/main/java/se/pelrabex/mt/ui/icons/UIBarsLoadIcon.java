/*
 * Draws a row of bars whose heights follow one shared step counter; a Swing timer advances the
 * step and repaints the given components, and each paint reads the current step.
 */
package se.pelrabex.mt.ui.icons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.Timer;

import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * An animated "loading" icon of bars that grow and shrink in turn, repainting its components while it runs.
 */
public class UIBarsLoadIcon implements Icon
{
	private static final int STEPS = 8;

	private final Dimension size;

	private final int bars;

	private final Timer timer;

	private Component[] targets = new Component[0];

	private int step;

	public UIBarsLoadIcon(Dimension size, int bars)
	{
		this.size = new Dimension(size);
		this.bars = bars;
		// Fires on the event thread every 100 ms; step counts 0 to 7 and then wraps to 0.
		timer = new Timer(100, e ->
		{
			step = (step + 1) % STEPS;
			for (Component c : targets)
			{
				c.repaint();
			}
		});
	}

	public boolean isRunning()
	{
		return timer.isRunning();
	}

	/**
	 * Starts the animation, repainting the components at each step.
	 */
	public void start(Component[] repaintTargets)
	{
		// The copy keeps later changes to the caller's array out of the animation.
		targets = repaintTargets.clone();
		timer.start();
	}

	public void stop()
	{
		timer.stop();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		final int gap = Math.max(1, size.width / (bars * 4));
		final int barWidth = Math.max(1, (size.width - gap * (bars - 1)) / bars);
		for (int i = 0; i < bars; i++)
		{
			// Each bar is offset by i*STEPS/(2*bars) steps; with 3 bars at step 0 the phases are
			// 0, 1 and 2, so the bars rise one after another.
			final int phase = (step + i * STEPS / (2 * bars)) % STEPS;
			final double grow = phase < STEPS / 2 ? phase : STEPS - phase;
			// Phase 0 gives 30% of the height and phase 4 the full height; for a height of 20,
			// phase 1 gives round(9.5) = 10.
			final int h = (int) Math.round(size.height * (0.3 + 0.7 * grow / (STEPS / 2)));
			g.setColor(UIColorScheme.MAIN_COLOR_MEDIUM);
			g.fillRect(x + i * (barWidth + gap), y + (size.height - h) / 2, barWidth, h);
		}
	}

	@Override
	public int getIconWidth()
	{
		return size.width;
	}

	@Override
	public int getIconHeight()
	{
		return size.height;
	}
}
