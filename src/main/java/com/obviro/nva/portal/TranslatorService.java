package com.obviro.nva.portal;

import com.obviro.nva.portal.model.LangType;

/**
 * Translates text through the portal's translator.
 */
public interface TranslatorService {

	/** The text in the target language. */
	String translate(LangType target, String text);
}
