package se.pelrabex.extensions.store;

import java.util.Collection;
import java.util.Map;

import se.pelrabex.extensions.type.SymbolVariant;

/**
 * A fully loaded symbol: titles per language, prefix, variant, revision state and the models it takes part in.
 */
public interface MTCompleteSymbol extends MTSymbol
{
	String getPrefix();

	void setPrefix(String prefix);

	SymbolVariant getVariant();

	/**
	 * Sets the variant, and with it the symbol type.
	 */
	void setVariant(SymbolVariant variant);

	String getRawTitle();

	String getRawTitle(MTLanguage language);

	void setTitle(MTLanguage language, String title);

	boolean isTranslated();

	/** The translated flag as stored for the language. */
	boolean isTranslated(MTLanguage language);

	void setTranslated(MTLanguage language, boolean translated);

	boolean isRevisionLocked();

	MTEditState getEditState();

	boolean canUserRead(MTUser user);

	boolean canUserWrite(MTUser user);

	Collection<MTModelHeader> findBreakdownHeaders();

	/** Whether some model is a breakdown of the symbol. */
	boolean hasBreakdowns();

	Map<MTModelHeader, Boolean> findParticipatesInModels();

	void save() throws MTAccessException;

	Map<String, String> getAttributes();

	void setAttribute(String name, String value) throws MTAccessException;
}
