/*
 * Runs the standard JSF double range check and shortens its failure message to the text after the
 * last colon, rethrowing other failures unchanged.
 */
package com.obviro.web.component.validator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.DoubleRangeValidator;
import javax.faces.validator.ValidatorException;

public class DoubleValidator extends DoubleRangeValidator {

	public DoubleValidator(double max) {
		super(max);
	}

	public DoubleValidator(double min, double max) {
		// DoubleRangeValidator takes the maximum before the minimum, so the arguments are swapped
		// back here.
		super(max, min);
	}
	
	@Override
	public void validate(FacesContext context, UIComponent component,
			Object value) throws ValidatorException {
		try{
			super.validate(context, component, value);
		}catch(ValidatorException ve){
			String msg = ve.getFacesMessage().getSummary();
			// keep only the text after the last colon of the standard message
			if ( msg!=null && msg.lastIndexOf(":")>-1 ) {
				FacesMessage message = new FacesMessage();
				// The cut keeps any leading space, so a summary "a: b" becomes " b".
				message.setDetail( msg.substring(msg.lastIndexOf(":")+1) );
				message.setSummary( msg.substring(msg.lastIndexOf(":")+1) );
				message.setSeverity( FacesMessage.SEVERITY_ERROR);
				throw new ValidatorException(message);
			}else{
				throw ve;
			}
		}
	}
}
