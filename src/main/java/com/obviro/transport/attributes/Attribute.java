package com.obviro.transport.attributes;

import com.obviro.transport.beans.BeanAttributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of an editable entity, for every type without an attribute class of its own.
 */
public class Attribute implements IAttribute {

    private static final long serialVersionUID = 1L;

    /** The value of the "- name -" entry that the forms put first among a text attribute's choices. */
    public static final String NO_CHOICE = "-1000";

    private String name;
    private String displayName;
    private String description;
    private DataType type;
    private Serializable value;
    private List<Serializable> validValues;
    private long properties;
    private long extendedProperties;
    private IAttributeValidationError error;

    public Attribute() {
    }

    public Attribute(String name, DataType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getSafeName() {
        return BeanAttributes.toSafeName(name);
    }

    @Override
    public String getDisplayName() {
        // Falls back to the name, so a form always has a label even when no display name was set.
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
    }

    @Override
    public Class<?> getValueClass() {
        // With no type, every value passes the class check in validate, since any argument there
        // is Serializable.
        return type != null ? type.getValueClass() : Serializable.class;
    }

    @Override
    public Serializable getValue() {
        return value;
    }

    /**
     * Keeps the value in this attribute's type when it converts (a form hands numbers in as text);
     * one that doesn't is kept as it is, for {@link #validate} to refuse. The placeholder choice
     * of a text attribute's choices ({@link #NO_CHOICE}) leaves it without a value.
     */
    @Override
    public void setValue(Serializable value) {
        // The placeholder test runs before conversion and only for STRING. For an INT attribute
        // the text "-1000" is not the placeholder: it converts to the number -1000.
        this.value = type == DataType.STRING && NO_CHOICE.equals(value) ? null : valueOf(value);
    }

    @Override
    public String getValueAsString() {
        return value != null ? value.toString() : null;
    }

    @Override
    public boolean hasValue() {
        // Empty text counts as no value, but text of only spaces does not.
        return value != null && !(value instanceof String && ((String) value).length() == 0);
    }

    /**
     * The value converted to this attribute's type; a value that can't be converted is returned
     * as it is, for {@link #validate} to refuse.
     */
    @Override
    public Serializable valueOf(Object value) {
        try {
            return type != null ? type.convert(value) : (Serializable) value;
        } catch (IllegalArgumentException e) {
            // Bad input is kept rather than thrown, so setValue does not fail and validate reports
            // it later. Giving "12a" to an INT attribute keeps "12a", and validate then refuses it
            // as not a valid int value.
            return value instanceof Serializable ? (Serializable) value : String.valueOf(value);
        }
    }

    @Override
    public IAttributeValidationError validate(Serializable value) {
        // Empty means null or "". Blank text set on a typed attribute was already turned into null
        // by the conversion.
        boolean empty = value == null || (value instanceof String && ((String) value).length() == 0);
        if (empty && isRequired()) {
            return new ValidationError(getDisplayName() + " is mandatory");
        }
        // The value class is only Serializable when the type is null, and that always matches. So
        // type is set whenever the message below is built.
        if (!empty && !getValueClass().isInstance(value)) {
            return new ValidationError(value + " is not a valid " + type.name().toLowerCase() + " value for " + getDisplayName());
        }
        // contains uses equals, so the value must have the same class as the choices. An Integer 5
        // does not match a Long 5.
        if (!empty && hasValidValues() && !validValues.contains(value)) {
            return new ValidationError(value + " is not a valid value of " + getDisplayName());
        }
        return null;
    }

    @Override
    public List<Serializable> getValidValues() {
        return validValues;
    }

    public void setValidValues(List<Serializable> validValues) {
        // Null and an empty list both mean no restriction, because hasValidValues is then false.
        this.validValues = validValues != null ? new ArrayList<Serializable>(validValues) : null;
    }

    @Override
    public boolean hasValidValues() {
        return validValues != null && !validValues.isEmpty();
    }

    @Override
    public boolean isRequired() {
        return isPropertySet(AttributeProp.REQUIRED);
    }

    @Override
    public boolean isReadOnly() {
        return isPropertySet(AttributeProp.READ_ONLY);
    }

    @Override
    public boolean isVisible() {
        return !isPropertySet(AttributeProp.HIDDEN);
    }

    @Override
    public boolean isPending() {
        return isPropertySet(AttributeProp.PENDING);
    }

    /**
     * True while the value cannot be changed: the attribute is read-only or waits for the server.
     */
    public boolean isReadOnlyOrPending() {
        return isReadOnly() || isPending();
    }

    @Override
    public boolean isLocked() {
        return isPropertySet(AttributeProp.LOCKED);
    }

    @Override
    public boolean isLockInherited() {
        return isPropertySet(AttributeProp.LOCK_INHERITED);
    }

    @Override
    public boolean isModified() {
        return isPropertySet(AttributeProp.MODIFIED);
    }

    @Override
    public boolean isPropertySet(AttributeProp property) {
        // Flags share one bit mask, so several can be set at once.
        return (properties & property.value()) != 0;
    }

    @Override
    public void setProperty(AttributeProp property, boolean set) {
        // Touches only this flag's bit. Setting READ_ONLY (0x02) on mask 0x01 gives 0x03, and
        // clearing it again gives 0x01.
        properties = set ? properties | property.value() : properties & ~property.value();
    }

    @Override
    public boolean isExtendedPropertySet(IAttributeProperty property) {
        // Extended flags have a mask of their own, so an extended flag may use the same bit as an
        // AttributeProp without clashing.
        return (extendedProperties & property.value()) != 0;
    }

    public void setExtendedProperty(IAttributeProperty property, boolean set) {
        extendedProperties = set ? extendedProperties | property.value() : extendedProperties & ~property.value();
    }

    @Override
    public IAttributeValidationError getError() {
        return error;
    }

    @Override
    public boolean hasError() {
        return error != null;
    }

    @Override
    public void addError(IAttributeValidationError error) {
        // Keeps a single error: a new one replaces the last, and null clears it.
        this.error = error;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }

    /**
     * A validation error with a fixed message.
     */
    public static class ValidationError implements IAttributeValidationError {

        private static final long serialVersionUID = 1L;

        private final String errorMessage;

        public ValidationError(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String toString() {
            return errorMessage;
        }
    }
}
