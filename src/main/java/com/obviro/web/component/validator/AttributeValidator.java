/*
 * Validates a JSF input against an IAttribute resolved from an EL expression at validation time,
 * and turns the attribute's own validation error into a faces error message. On success it may
 * write the converted value back into the attribute.
 */
package com.obviro.web.component.validator;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.IAttributeValidationError;
import com.obviro.transport.attributes.type.StringAttribute;

import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

public class AttributeValidator implements Validator {

	ValueExpression valueExp;

	public AttributeValidator(ValueExpression valueExp) {
		this.valueExp = valueExp;
	}

	@Override
	public void validate(FacesContext context, UIComponent component,
			Object value) throws ValidatorException {
		// With no expression bound, every value passes.
		if (this.valueExp == null) {
			return;
		}
		IAttribute attr = ((IAttribute) valueExp.getValue(context
				.getELContext()));
		IAttributeValidationError error = attr.validate(attr.valueOf(value));
		if (error == null) {
			// Only required numeric attributes and string attributes with a constraint get the
			// converted value stored here; this validator does not set the value of any other
			// attribute.
			if ((attr.getType().isNumber() && attr.isRequired())
					|| (attr.getType() == DataType.STRING && ((StringAttribute) attr)
							.hasConstraint())) {
				attr.setValue(attr.valueOf(value));
			}
			attr.addError(null);
		}
		if (error != null) {
			FacesMessage message = new FacesMessage();
			message.setDetail(error.getErrorMessage());
			message.setSummary(error.getErrorMessage());
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ValidatorException(message);
		}
	}
}
