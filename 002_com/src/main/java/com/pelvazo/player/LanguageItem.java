/*
 * Holds a language code and name and returns them for "language.code" and "language.name", or null
 * for any other name.
 */
package com.pelvazo.player;

import ui.base.lib.view.model.Item;

public final class LanguageItem extends Item {
	private String languageCode;
	private String languageName;

	public LanguageItem(String language_code, String language_name) {
		languageCode = language_code;
		languageName = language_name;
	}
	
	public final Object getValue(String varName) {
		if ("language.code".equals(varName)) {
			return languageCode;
		} else if ("language.name".equals(varName)) {
			return languageName;
		}
		
		return null;
	}
}
