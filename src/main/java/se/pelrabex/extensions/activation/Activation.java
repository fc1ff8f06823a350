package se.pelrabex.extensions.activation;

/**
 * The licence of the program (an OSGi service): demo limits on symbols and models.
 */
public interface Activation
{
	boolean isDemoLicense();

	int getSymbolLimits();

	int getModelLimits();

	/**
	 * Returns whether the key was accepted; DemoActivation always refuses.
	 */
	boolean activate(String key);
}
