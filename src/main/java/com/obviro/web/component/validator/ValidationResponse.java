/*
 * Holds the outcome that a UserValidator target returns: success() carries no message, and
 * failed(message) supplies the error text shown.
 */
package com.obviro.web.component.validator;

public class ValidationResponse {
	String message;
	
	boolean isSuccess;
	
	private ValidationResponse(boolean isSuccess, String message) {
		this.isSuccess = isSuccess;
		this.message = message;
	}
	
	public static ValidationResponse success(){
		return new ValidationResponse(true, null);
	}
	
	public static ValidationResponse failed(String message){
		return new ValidationResponse(false, message);
	}
}
