package se.pelrabex.extensions.store.event;

import java.util.EventListener;

import se.pelrabex.extensions.store.MTLanguage;

/**
 * Told when the repository's languages change or the current language is switched.
 */
public interface MTLanguageListener extends EventListener
{
	void languageAdded(MTLanguage language);

	void languageRemoved(MTLanguage language);

	void languageEdited(MTLanguage language);

	void languageChanged(MTLanguage oldLanguage, MTLanguage newLanguage);
}
