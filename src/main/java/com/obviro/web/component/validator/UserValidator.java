/*
 * Hands validation to a page-supplied EL method named by a string, and raises a faces error when
 * that method reports failure.
 */
package com.obviro.web.component.validator;

import com.obviro.web.component.util.ContextUtil;

import javax.el.MethodExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

public class UserValidator implements Validator{
	
	String targetMethod;
 
	public UserValidator(String targetMethod) {
		this.targetMethod = targetMethod;
	}

	public void validate(FacesContext context, UIComponent component, Object value) 
	throws ValidatorException {
		// The expression is rebuilt on every call, and its target must take (UIComponent, Object)
		// and return a ValidationResponse.
		MethodExpression target = ContextUtil.returnMethodExpression( targetMethod, ValidationResponse.class , UIComponent.class, Object.class );
		// This is evaluated against the current thread's FacesContext rather than the context
		// argument.
		ValidationResponse response = (ValidationResponse)target.invoke(FacesContext.getCurrentInstance().getELContext(), new Object[]{component, value});
		// A failed response's message fills both the summary and the detail.
		if ( !response.isSuccess ) {
			FacesMessage message = new FacesMessage();
			message.setDetail( response.message );
			message.setSummary( response.message );
			message.setSeverity( FacesMessage.SEVERITY_ERROR);
			
			throw new ValidatorException(message);
		}
	}
}
