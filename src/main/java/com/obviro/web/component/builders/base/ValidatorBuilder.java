/*
 * Chooses one validator for an input builder. Each method replaces the stored validator and
 * returns the parent builder, so the last call wins and the chain continues on the parent. The
 * string-length rules also record their maximum in maxlen. fieldsEqual hands its validator
 * straight to the parent input builder.
 */
package com.obviro.web.component.builders.base;

import com.obviro.nvcore.el.IController;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.AttributeValidator;
import com.obviro.web.component.validator.DoubleValidator;
import com.obviro.web.component.validator.FieldMatchValidator;
import com.obviro.web.component.validator.NumberValidator;
import com.obviro.web.component.validator.RegExpTypes;
import com.obviro.web.component.validator.RegExpValidator;
import com.obviro.web.component.validator.UserValidator;

import javax.faces.validator.LengthValidator;
import javax.faces.validator.Validator;

public class ValidatorBuilder<T extends IComponentBuilder<T>> {
	T parent;
	Validator validator;
	Integer maxlen;
	Integer groupId;

	public ValidatorBuilder(T parent) {
		this.parent = parent;
	}
	
	/**
	 * Wraps an existing validator without a parent, so the fluent methods called on such an
	 * instance return null.
	 */
	ValidatorBuilder(Validator validator) {
		this.validator = validator;
	}

	public T stringLength(int max) {
		this.maxlen = max;
		this.validator = new LengthValidator(max);
		return this.parent;
	}

	public T stringLength(int min, int max) {
		this.maxlen = max;
		// LengthValidator takes the maximum before the minimum, hence the reversed argument order.
		this.validator = new LengthValidator(max, min);
		return this.parent;
	}

	public T objAttribute(String valueExpression) {
		this.validator = new AttributeValidator(ContextUtil
				.createValueExpression(valueExpression, IAttribute.class));
		return this.parent;
	}

	public T range(long max) {
		this.validator = new NumberValidator(max);
		return this.parent;
	}

	public T range(long min, long max) {
		this.validator = new NumberValidator(max, min);
		return this.parent;
	}

	public T rangeDouble(double max) {
		this.validator = new DoubleValidator(max);
		return this.parent;
	}

	public T rangeDouble(double min, double max) {
		// DoubleValidator receives min before max, the opposite of the order this class passes to
		// NumberValidator.
		this.validator = new DoubleValidator(min, max);
		return this.parent;
	}

	public T pattern(RegExpTypes regexType) {
		this.validator = new RegExpValidator(regexType);
		return this.parent;
	}

	public T pattern(String regexValue) {
		this.validator = new RegExpValidator(regexValue);
		return this.parent;
	}

	public T callback(IController controller, String controllerTarget) {
		// Builds the target expression with EL.get from the controller's EL name and the given
		// target, rather than taking a raw expression string.
		this.validator = new UserValidator(EL.get(controller.getELName(),
				controllerTarget));
		return this.parent;
	}

	public T callback(String targetExpression) {
		this.validator = new UserValidator(targetExpression);
		return this.parent;
	}
	
	/**
	 * The parent must be an AbstractInputBuilder, because the cast below throws ClassCastException
	 * for any other builder. The method also keeps the group id.
	 */
	public T fieldsEqual(int groupId) {
		this.groupId = groupId;
		this.validator = new FieldMatchValidator(groupId);
		
		// the match validator is kept separately instead of in the regular validator list
		AbstractInputBuilder<T> abi = (AbstractInputBuilder<T>)this.parent;
		abi.$FM = (FieldMatchValidator)this.validator;
		// Drops the last entry of the parent's validator list, so that list must hold at least one
		// entry when this runs.
		abi.validators.remove(abi.validators.size() - 1);
		return this.parent;
	}
}
