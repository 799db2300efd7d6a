/*
 * Runs the standard JSF long range check and keeps only the text after the last colon of a failure
 * message, rethrowing failures without a colon unchanged.
 */
package com.obviro.web.component.validator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.LongRangeValidator;
import javax.faces.validator.ValidatorException;

public class NumberValidator extends LongRangeValidator {

	public NumberValidator(long max) {
		super(max);
	}

	/**
	 * The parameters follow LongRangeValidator's own order, maximum then minimum.
	 */
	public NumberValidator(long max, long min) {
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
				// For a summary "x: y: z" the new text is " z", because the substring starts one
				// character past the final colon.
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
