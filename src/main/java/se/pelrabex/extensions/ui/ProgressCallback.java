package se.pelrabex.extensions.ui;

/**
 * Receives the progress of a long job (publishing, uploading) in steps.
 */
public interface ProgressCallback
{
	/**
	 * Announces the number of steps; startStep numbers them from 0 to steps - 1.
	 */
	void startProgress(int steps);

	/**
	 * Starts the step (0-based).
	 */
	void startStep(int step, String description, boolean indeterminate);

	/**
	 * The progress within the current step, in percent.
	 */
	void stepProgress(int percent);

	void stepDescription(String description);

	void finished();

	boolean isUserAborting();

	void aborted();

	void exception(Exception e);

	void log(String log);

	void logWarning(String log);

	boolean isGUI();
}
