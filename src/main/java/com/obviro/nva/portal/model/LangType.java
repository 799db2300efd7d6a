package com.obviro.nva.portal.model;

/**
 * Languages the portal's translator knows.
 */
public enum LangType {
	/**
	 * The constant names are display names; use getCode, not name(), for the language code.
	 */
	English("en"),
	Chinese("zh"),
	Dutch("nl"),
	French("fr"),
	German("de"),
	Italian("it"),
	Japanese("ja"),
	Korean("ko"),
	Portuguese("pt"),
	Russian("ru"),
	Spanish("es");

	private final String code;

	private LangType(String code) {
		this.code = code;
	}

	/** ISO 639-1 code of the language. */
	public String getCode() {
		return code;
	}
}
