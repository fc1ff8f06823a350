/*
 * Lays out running-job progress on the left and status icons on the right. Each showProgress call
 * adds a label-and-bar item and starts a Swing Timer that polls the job every POLL_MILLIS. Once
 * the job reports done, the timer stops itself and removes the item. Timer actions run on the
 * event thread, so both the polling and the component updates happen there.
 */
package galvovan.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import se.pelrabex.extensions.ui.Shell.StatusIcon;
import se.pelrabex.extensions.ui.Shell.StatusProgress;

/**
 * The status bar of the main window: progress of running jobs on the left, status icons on the right.
 */
public class StatusBar extends JPanel
{
	/**
	 * At 200 ms the display updates up to five times a second, and an item can remain up to 200 ms
	 * after its job finishes.
	 */
	private static final int POLL_MILLIS = 200;

	private final JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 8, 0));
	private final JPanel iconPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 4, 0));

	public StatusBar()
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		progressPanel.setOpaque(false);
		iconPanel.setOpaque(false);
		add(progressPanel, BorderLayout.CENTER);
		add(iconPanel, BorderLayout.EAST);
		setPreferredSize(new Dimension(100, 26));
	}

	public void showIcon(StatusIcon icon)
	{
		// The parent check stops an icon that is already shown from being added again and re-laid
		// out.
		if (icon.getComponent().getParent() != iconPanel)
		{
			iconPanel.add(icon.getComponent());
			iconPanel.revalidate();
			iconPanel.repaint();
		}
	}

	public void removeIcon(StatusIcon icon)
	{
		// Container.remove does nothing for a component that is not a child, so removing an icon
		// that is not shown is harmless.
		iconPanel.remove(icon.getComponent());
		iconPanel.revalidate();
		iconPanel.repaint();
	}

	/**
	 * Shows the progress and polls it until it is done.
	 */
	public void showProgress(StatusProgress progress)
	{
		JLabel label = new JLabel(progress.getText());
		JProgressBar bar = new JProgressBar(0, 100);
		bar.setPreferredSize(new Dimension(120, 14));
		JPanel item = addItem(label, bar);
		// The timer is created without a listener so the lambda added next can refer to timer and
		// stop it.
		Timer timer = new Timer(POLL_MILLIS, null);
		timer.addActionListener(e ->
		{
			if (progress.isDone())
			{
				timer.stop();
				removeItem(item);
				return;
			}
			label.setText(progress.getText());
			int percent = progress.getProgress();
			// A negative value means the amount of work is unknown and makes the bar
			// indeterminate. For example, -1 animates the bar, while 40 fills 40 of the range 0 to
			// 100.
			bar.setIndeterminate(percent < 0);
			if (percent >= 0)
			{
				bar.setValue(percent);
			}
		});
		timer.start();
	}

	/**
	 * Shows an indeterminate progress with the text until the future is done.
	 */
	public void showProgress(Future<?> f, String text)
	{
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setPreferredSize(new Dimension(120, 14));
		JPanel item = addItem(new JLabel(text), bar);
		Timer timer = new Timer(POLL_MILLIS, null);
		timer.addActionListener(e ->
		{
			// Only completion is checked; the text and the indeterminate bar stay as set.
			if (f.isDone())
			{
				timer.stop();
				removeItem(item);
			}
		});
		timer.start();
	}

	private JPanel addItem(JLabel label, JProgressBar bar)
	{
		JPanel item = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
		item.setOpaque(false);
		item.add(label);
		item.add(bar);
		progressPanel.add(item);
		progressPanel.revalidate();
		return item;
	}

	private void removeItem(JPanel item)
	{
		progressPanel.remove(item);
		progressPanel.revalidate();
		progressPanel.repaint();
	}
}
