package se.pelrabex.extensions.store;

/**
 * A content language of the repository.
 */
public interface MTLanguage
{
	String getISOName();

	boolean isDefaultLanguage();
}
