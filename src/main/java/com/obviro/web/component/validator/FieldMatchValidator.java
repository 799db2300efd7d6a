/*
 * Checks that a group of registered inputs hold equal values, and reports a failure with one
 * message that names every input's label. Inputs are registered through addInput before validation
 * runs. During validation, the value being validated is compared with each other input's pending
 * or current value.
 */
package com.obviro.web.component.validator;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.msg.MessageFactory;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

public class FieldMatchValidator implements Validator {

	/**
	 * Message key that is passed to MessageFactory together with the joined field labels.
	 */
	public static final String VALIDATION_MSG_ID = "dorado.validator.FieldMatchValidator.NOT_EQUAL";

	public int groupId;
	String errorMessage;
	/**
	 * Created lazily by addInput, so it stays null until the first input is added.
	 */
	List<Tuples.T2<UIInput, String>> inputs;

	public FieldMatchValidator(int groupId) {
		this.groupId = groupId;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void addInput(UIInput input, String label) {
		if (inputs == null) {
			inputs = Lists.newArrayList();
		}
		inputs.add(Tuples.t(input, label));
	}

	@Override
	public void validate(FacesContext facesContext, UIComponent component,
			Object value) throws ValidatorException {
		// With no inputs registered there is nothing to compare, so the check passes.
		if (inputs == null) {
			return;
		}

		boolean failed = false;
		for (Tuples.T2<UIInput, String> in : inputs) {
			// The component being validated is skipped, matched by id.
			if (!component.getId().equals(in.e0.getId())) {
				// A submitted value from this request is preferred, because the other input may
				// not have been converted yet; getValue is used when nothing was submitted.
				Object compareVal = in.e0.getSubmittedValue() != null ? in.e0
						.getSubmittedValue() : in.e0.getValue();
				if (value.equals(compareVal)) {
					failed = false;
				} else {
					failed = true;
				}
			}
		}

		if (failed) {
			throw new ValidatorException(getMessage());
		}
	}

	/**
	 * Joins the labels in registration order: one label gives "A", two give "A and B", and three
	 * give "A, B and C".
	 */
	private FacesMessage getMessage() {
		StringBuilder fields = new StringBuilder();
		int index = 0;
		for (Tuples.T2<UIInput, String> in : inputs) {
			if (index == 0) {
				fields.append(in.e1);
			} else if (index == inputs.size() - 1) {
				fields.append(" and " + in.e1);
			} else {
				fields.append(", " + in.e1);
			}
			index++;
		}

		String msg = MessageFactory.fetch(VALIDATION_MSG_ID, fields.toString());

		FacesMessage message = new FacesMessage();
		message.setDetail(msg);
		message.setSummary(msg);
		message.setSeverity(FacesMessage.SEVERITY_ERROR);

		return message;
	}
}
