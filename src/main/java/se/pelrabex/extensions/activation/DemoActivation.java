package se.pelrabex.extensions.activation;

/**
 * The demo licence: its limits are always in force and no key is accepted.
 */
public class DemoActivation implements Activation
{
	/**
	 * Fixed caps that the getters return unchanged, whatever key is offered.
	 */
	public static final int SYMBOL_LIMIT = 30;
	public static final int MODEL_LIMIT = 5;

	@Override
	public boolean isDemoLicense()
	{
		return true;
	}

	@Override
	public int getSymbolLimits()
	{
		return SYMBOL_LIMIT;
	}

	@Override
	public int getModelLimits()
	{
		return MODEL_LIMIT;
	}

	@Override
	public boolean activate(String key)
	{
		return false;
	}
}
