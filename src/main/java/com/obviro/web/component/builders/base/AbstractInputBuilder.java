package com.obviro.web.component.builders.base;

import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.validator.FieldMatchValidator;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.IceExtended;

import java.util.List;

import javax.faces.component.UIInput;
import javax.faces.convert.Converter;
import javax.faces.validator.Validator;

@SuppressWarnings("unchecked")
public abstract class AbstractInputBuilder<T extends IComponentBuilder<T>> extends AbstractBuilder<T, UIInput>
{
	/**
	 * Bit flags combined in options; each value is a distinct power of two so the flags can be set
	 * independently.
	 */
	protected static final int OPT_IMMEDIATE = 1;
	protected static final int OPT_REQUIRED = 2;
	protected static final int OPT_PHASE = 4;
	protected static final int OPT_FOCUS = 8;
	
	protected int options;
	protected Object value;	
	Integer maxlen;
	List<ValidatorBuilder<?>> validators;
	protected Boolean readonly;
	protected String onChangeListener;
	Converter converter;
	public FieldMatchValidator $FM;

	public abstract InputType getInputType();
		
	/**
	 * Return this component ID
	 * @return The ID of the component being built
	 */
	public String getId() 
	{		
		return id;
	}

	/**
	 * The builder argument is not used; the stored value is returned regardless.
	 */
	public <B extends IBaseVEBuilder<?>> Object getValue(B builder) 
	{
		return value;
	}

	public T required(boolean required)
	{
		options = BuilderUtil.set(required, options, OPT_REQUIRED);
		return (T) this;
	}
	
	public ValidatorBuilder<T> validate() 
	{
		if (validators == null)
			validators = Lists.<ValidatorBuilder<?>>newArrayList();
		
		ValidatorBuilder<T> validator = new ValidatorBuilder<T>((T) this);
		validators.add(validator);
		return validator;
	}
	
	public T validate(Validator validator)
	{
		if (validator != null) {
			if (validators == null)
				validators = Lists.<ValidatorBuilder<?>> newArrayList();
			// A validator given directly is wrapped so passthru can treat it like ones made
			// through validate().
			validators.add(new ValidatorBuilder(validator));
		}
		return (T) this;
	}

	/**
	 * Override default converter. Generally not needed for standard conversion types such as Numbers and Strings.
	 * @param converter
	 * @return The builder instance
	 * @see ConverterBuilder
	 */
	public T converter(Converter converter) 
	{
		this.converter = converter;
		return (T) this;
	}
	
	public T maxLength(Integer maxlen)
	{
		this.maxlen = maxlen;
		return (T) this;
	}

	/*
	 * Focus Operations
	 */

	public T focus()
	{
		options = BuilderUtil.set(Boolean.TRUE, options, OPT_FOCUS);
		return (T) this;
	}
	
	/**
	 * Ternary focus method
	 * @param condition
	 * @return
	 */
	public T focus(boolean condition)
	{
		options = BuilderUtil.set(condition, options, OPT_FOCUS);
		return (T) this;
	}
	
	
	/**
	 * Clears the submitted value that will overwrite the current java model value. Useful for "flushing" dynamic VEs. 
	 * This is a forced resetting of the value.
	 * Use this method with care as it goes against the standard Faces/JSF behaviour.
	 */
	public T resetValue()
	{
		if (getRetainedInput() != null)
			getRetainedInput().resetValue();

		return (T)this;
	}
	
	public boolean isPhase()
	{
		return BuilderUtil.isSet(options, OPT_PHASE);
	}
	
	public T readonly(boolean readonly)
	{
		this.readonly = readonly;
		return (T) this;
	}

	/**
	 * Set a change listener on the input field
	 * @param listenerBinding MyController.myMethod
	 * @return
	 * @see ChangeEvent, ContextUtil.addValueChangeListener
	 */
	public T onChange(String listenerBinding)
	{
		this.onChangeListener = listenerBinding;
		return (T) this;
	}

	/**
	 * Set a change listener on the input field
	 * @param listenerBinding MyController.myMethod
	 * @return
	 * @see ChangeEvent, ContextUtil.addValueChangeListener
	 */
	public T onChange(String listenerBinding, boolean invokeAppPhase)
	{
		this.onChangeListener = listenerBinding;
		options = BuilderUtil.set(invokeAppPhase, options, OPT_PHASE);
		return (T) this;
	}

	/**
	 * Set the value of the input field
	 * @param value
	 * @return
	 */
	public T value(Object value)
	{
		this.value = value;
		return (T) this;
	}

	/**
	 * Set the immediate behaviour for this input. Immediate when <code>true</code> will force processing to occur during the Apply Request Values phase (first phase).
	 * When <code>false</code>, the phase will process during the Process Validations phase.
	 * @param immediate True if the input will be in the first phase. Default: <code>false</code>
	 * @return Builder instance
	 * @see UIForm
	 */
	public T immediate(boolean immediate)
	{
		options = BuilderUtil.set(immediate, options, OPT_IMMEDIATE);
		return (T) this;
	}

	/*
	 * Method overrides
	 */
	
	/**
	 * Method override for use in compound builders
	 * @return
	 */
	public <R extends UIInput> R getRetainedInput()
	{
		return (R) retainedRef;
	}
	
	/*
	 * Passthru operations
	 */
	
	protected void passthru(UIInput component)
	{
		super.passthru(component);
		
		// Readonly inputs are also made immediate and keep any submitted value; value is written
		// only when non-null.
		if ((readonly != null) && (readonly == true))
		{
			component.getAttributes().put("disabled", readonly);
			component.getAttributes().put("readonly", readonly);
			component.setImmediate(Boolean.TRUE);
			
			if (value != null) component.setValue(value);
		}
		else
		{
			// A required value expression takes precedence over the required flag, so the flag is
			// not set when one exists.
			if (!hasVE("required"))
				component.setRequired(BuilderUtil.isSet(options, OPT_REQUIRED));
			
			component.setImmediate(BuilderUtil.isSet(options, OPT_IMMEDIATE));
			
			// Force input reset: no value of its own unless one is given, so an input built while a
			// request is processed (an editor opened by an immediate action) doesn't write an
			// empty value into its model before it was ever submitted
			if (getInputType() != InputType.PASSWORD)
			{
				component.setValue(value);
				component.setSubmittedValue(null);
				component.setLocalValueSet(value != null);
			}
		}
		
		if (validators != null)
		{
			for (ValidatorBuilder<?> vb : validators) 
			{
				component.addValidator(vb.validator);
				
				// Validator to Input specific attributes/overrides
				if (vb.maxlen != null) 
					component.getAttributes().put("maxlength", vb.maxlen);
			}
		}
		
		if (converter != null) component.setConverter(converter);
		if ($FM != null) component.addValidator($FM);
		// Runs after the validator loop, so the builder's own maxLength overrides a maxlength set
		// by a validator.
		if (maxlen != null) component.getAttributes().put("maxlength", maxlen);

		// Partial Submit handling
		if (onChangeListener != null)
		{
			// A change listener forces partial submit, replacing the flag set in the base
			// passthru.
			if (component instanceof IceExtended)
				((IceExtended) component).setPartialSubmit(Boolean.TRUE);
			ContextUtil.addValueChangeListener(component, onChangeListener);
		}
	
	}
}
