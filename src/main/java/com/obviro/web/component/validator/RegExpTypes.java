package com.obviro.web.component.validator;

import java.util.regex.Pattern;

/**
 * The common patterns an input can be checked against (see RegExpValidator), each with the message
 * shown when a value does not match. The form definitions' pattern types map onto these by name.
 */
public enum RegExpTypes {
	/**
	 * Each pattern is anchored with ^ and $, and RegExpValidator also uses matches(), so the whole
	 * value must fit.
	 */
	EMAIL("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", "Enter a valid e-mail address"),
	/**
	 * A valid value of a coded value attribute: the code and its label, as in "1=Active".
	 */
	VALID_VALUE("^[^=,]+=[^=,]+$", "Enter a valid value as code=label"),
	IP_ADDRESS("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$", "Enter a valid IP address"),
	/**
	 * Each dot-separated label has 1 to 63 letters, digits or hyphens, and does not start or end
	 * with a hyphen.
	 */
	HOSTNAME("^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$", "Enter a valid host name"),
	URL("^(https?|ftp)://[^\\s/$.?#].[^\\s]*$", "Enter a valid URL"),
	NUMERIC("^-?\\d+(\\.\\d+)?$", "Enter a number"),
	ALPHANUMERIC("^[A-Za-z0-9]+$", "Enter letters and digits only");

	private final Pattern pattern;
	private final String message;

	RegExpTypes(String regex, String message) {
		// Each pattern is compiled once, when the enum loads, and the Pattern is shared by every
		// validator that uses it.
		this.pattern = Pattern.compile(regex);
		this.message = message;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public String getMessage() {
		return message;
	}
}
