package se.pelrabex.mt.measurement;

import java.math.BigDecimal;

/**
 * A length: a value in a unit, written canonically as the value and the unit's symbol, e.g. "150.5px".
 */
public final class Length
{
	private final double value;

	private final Unit unit;

	public Length(double value, Unit unit)
	{
		this.value = value;
		this.unit = unit;
	}

	public double getValue()
	{
		return value;
	}

	public String toCanonicalString()
	{
		// stripTrailingZeros turns 150.50 into "150.5px" and 2.0 into "2px". toPlainString keeps
		// 100.0 as "100px" instead of "1E+2px".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() + unit.getSymbol();
	}

	/**
	 * Reads a canonical string; a number without a unit is in pixels.
	 */
	public static Length parse(String text)
	{
		final String trimmed = text.trim();
		// The first unit whose symbol ends the text wins, and space before the symbol is allowed
		// ("12 mm"). A bad number throws NumberFormatException.
		for (Unit unit : Unit.values())
		{
			if (trimmed.endsWith(unit.getSymbol()))
			{
				final String number = trimmed.substring(0, trimmed.length() - unit.getSymbol().length()).trim();
				return new Length(Double.parseDouble(number), unit);
			}
		}
		return new Length(Double.parseDouble(trimmed), Unit.PX);
	}

	@Override
	public String toString()
	{
		return toCanonicalString();
	}
}
