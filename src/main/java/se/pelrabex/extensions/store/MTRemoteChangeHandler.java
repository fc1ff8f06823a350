package se.pelrabex.extensions.store;

/**
 * Receives the errors of saves that run in the background.
 */
public interface MTRemoteChangeHandler
{
	void showError(String title, String message);
}
