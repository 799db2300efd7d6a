package com.obviro.web.component.validator;

import java.io.Serializable;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

/**
 * Checks that the whole value matches a pattern, one of RegExpTypes or a given regular expression. An
 * empty value passes: whether one is needed is the "required" check's job.
 */
public class RegExpValidator implements Validator, Serializable {

	private static final long serialVersionUID = -1624393196305412734L;

	/**
	 * Pattern is Serializable, so the validator can be kept in the saved view state.
	 */
	private final Pattern pattern;
	private final String message;

	public RegExpValidator(RegExpTypes type) {
		this.pattern = type.getPattern();
		this.message = type.getMessage();
	}

	public RegExpValidator(String regex) {
		this.pattern = Pattern.compile(regex);
		this.message = "The value does not match the pattern " + regex;
	}

	@Override
	public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		// Values that are not strings are checked through toString(), so the number 12 is tested
		// as "12".
		if (value == null || value.toString().length() == 0) {
			return;
		}
		// matches() needs the whole value to match, even for a given regular expression without ^
		// and $.
		if (!pattern.matcher(value.toString()).matches()) {
			FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message);
			throw new ValidatorException(msg);
		}
	}
}
