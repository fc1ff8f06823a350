package se.pelrabex.mt.measurement;

/**
 * A unit of length, with the symbol that follows the value in a canonical string.
 */
public enum Unit
{
	/**
	 * Length.parse matches these symbols as suffixes in this order; no symbol may end another.
	 */
	PX("px"),
	PT("pt"),
	MM("mm"),
	CM("cm"),
	IN("in");

	private final String symbol;

	Unit(String symbol)
	{
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return symbol;
	}
}
