package galvovan.util.progressbar;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Lets a worker on any thread drive a {@link ProgressBarDialog}: every call is passed on to the dialog on the event
 * dispatch thread, in call order, and returns at once.
 */
public class DefaultProgressBarMediator
{
	/**
	 * Volatile because setDialog may run on any thread while the EDT reads the field.
	 */
	private volatile ProgressBarDialog dialog;

	void setDialog(ProgressBarDialog dialog)
	{
		this.dialog = dialog;
	}

	public void setCancelButtonVisible(boolean visible)
	{
		onDialog(d -> d.setCancelButtonVisible(visible));
	}

	public void setOkButtonVisible(boolean visible)
	{
		onDialog(d -> d.setOkButtonVisible(visible));
	}

	public void setDialogTitle(String title)
	{
		onDialog(d -> d.setTitle(title));
	}

	public void setProgressText(String text)
	{
		onDialog(d -> d.setProgressText(text));
	}

	public void setIndeterminate(boolean indeterminate)
	{
		onDialog(d -> d.setIndeterminate(indeterminate));
	}

	/**
	 * showDialog blocks in its task while the dialog is modal. The modal loop keeps dispatching,
	 * so later queued calls still run.
	 */
	public void showDialog()
	{
		onDialog(ProgressBarDialog::showDialog);
	}

	/**
	 * Hides the dialog; with dispose true it also releases it, otherwise it can be shown again.
	 */
	public void hideDialog(boolean dispose)
	{
		onDialog(d ->
		{
			d.setVisible(false);
			if (dispose)
			{
				d.dispose();
			}
		});
	}

	private void onDialog(Consumer<ProgressBarDialog> task)
	{
		// The dialog is read when the task runs, not when it is queued. Tasks that run before a
		// dialog is set are dropped.
		SwingUtilities.invokeLater(() ->
		{
			ProgressBarDialog d = dialog;
			if (d != null)
			{
				task.accept(d);
			}
		});
	}
}
