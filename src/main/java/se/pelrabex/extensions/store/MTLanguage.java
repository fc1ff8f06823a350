package se.pelrabex.extensions.store;

/**
 * A content language of the repository.
 */
public interface MTLanguage
{
	String getName();

	String getISOName();

	boolean isDefaultLanguage();
}
