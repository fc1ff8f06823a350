package se.pelrabex.extensions.ui;

import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;

import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTWorkspace;

/**
 * The shell of the modelling tool, as extensions see it: its frame, status bar, notifications, busy mode,
 * opening of models and editing of objects.
 */
public interface Shell
{
	/**
	 * The state of the shell, decided by its frame.
	 */
	enum ShellState
	{
		MODELING,
		REPOSITORY_BROWSING
	}

	/**
	 * An icon shown in the status bar of the main frame.
	 */
	interface StatusIcon
	{
		/**
		 * The component that the status bar shows.
		 */
		JComponent getComponent();
	}

	/**
	 * A progress shown in the status bar of the main frame, which polls it until it is done.
	 */
	interface StatusProgress
	{
		/**
		 * The text shown next to the progress in the status bar.
		 */
		String getText();

		/**
		 * The progress in percent, or -1 when it is indeterminate.
		 */
		int getProgress();

		boolean isDone();
	}

	/**
	 * Declared to throw IllegalStateException, as open() is, so callers must be ready for it.
	 */
	JFrame getShellFrame() throws IllegalStateException;

	void showIcon(StatusIcon icon);

	void removeIcon(StatusIcon icon);

	void showProgress(StatusProgress progress);

	/**
	 * Shows the future in the status bar with the text.
	 */
	void showProgress(Future<?> f, String text);

	void addNotification(ShellNotification n);

	/**
	 * Asks to save the unsaved pages before the action, then runs it (unless the user cancels).
	 */
	void runWithCheckForUnsavedChanges(String action, Runnable r);

	/**
	 * Turns busy mode on or off; each true needs a matching false.
	 */
	void setBusy(boolean isBusy);

	ShellState getState();

	void switchWorkspace(MTWorkspace workspace);

	void open(MTModelHeader model) throws IllegalStateException;

	/**
	 * Edits the object with an editor that supports it in the context, placed at x, y (-1, -1: no place).
	 */
	void edit(Object toEdit, int x, int y, String requestedContext, Consumer<?> onSave);

	void edit(Object toEdit, String requestedContext, Consumer<?> onSave);

	/**
	 * The shorthands pass a null onSave, which EditSupport.setOnSave allows.
	 */
	default void edit(Object toEdit, int x, int y, String requestedContext)
	{
		edit(toEdit, x, y, requestedContext, null);
	}

	default void edit(Object toEdit, String requestedContext)
	{
		edit(toEdit, requestedContext, null);
	}
}
