package se.pelrabex.extensions.actions;

/**
 * The scripted actions module; registered as a service.
 */
public interface Actions
{
	/**
	 * Takes no context and returns nothing.
	 */
	void show();
}
