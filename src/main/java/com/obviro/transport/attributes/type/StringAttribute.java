package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttributeProperty;
import com.obviro.transport.attributes.IAttributeValidationError;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A text attribute; a constraint holds the value to a regular expression.
 */
public class StringAttribute extends Attribute implements IStringAttribute {

    private static final long serialVersionUID = 1L;

    /**
     * How a text attribute is edited.
     */
    public enum Props implements IAttributeProperty {
        /**
         * The values are single bits (1 and 2), so they don't overlap in a combined flags value.
         */
        MULTI_LINE(1L), PASSWORD(2L);

        private final long value;

        Props(long value) {
            this.value = value;
        }

        @Override
        public Long value() {
            return value;
        }
    }

    private String constraint;
    private String constraintDescription;

    public StringAttribute() {
        setType(DataType.STRING);
    }

    public StringAttribute(String name) {
        super(name, DataType.STRING);
    }

    @Override
    public void addConstraint(String description, String constraint) {
        // This replaces any earlier constraint; only one pattern and description are held at a
        // time.
        this.constraintDescription = description;
        this.constraint = constraint;
    }

    public boolean hasConstraint() {
        // An empty pattern counts as no constraint, so it never rejects a value.
        return constraint != null && constraint.length() > 0;
    }

    public String getConstraint() {
        return constraint;
    }

    public String getContraintDescription() {
        return constraintDescription;
    }

    @Override
    public IAttributeValidationError validate(Serializable value) {
        IAttributeValidationError error = super.validate(value);
        // The pattern is applied only when the base checks pass. Null and empty values skip it. It
        // must match the whole text: "[0-9]+" rejects "12a".
        if (error == null && hasConstraint() && value != null && value.toString().length() > 0
                && !Pattern.matches(constraint, value.toString())) {
            // Without a description, the message names the attribute and the pattern.
            error = new ValidationError(constraintDescription != null ? constraintDescription
                    : getDisplayName() + " does not match " + constraint);
        }
        return error;
    }
}
