package com.obviro.transport.attributes;

import java.io.Serializable;
import java.util.List;

/**
 * One attribute of an editable entity: its value with the type, the choices, the flags and the
 * validation error that an edit form shows.
 */
public interface IAttribute extends Serializable {

    String getName();

    /**
     * The name made fit for a component id.
     */
    String getSafeName();

    String getDisplayName();

    String getDescription();

    DataType getType();

    Class<?> getValueClass();

    Serializable getValue();

    /**
     * Implementations may convert the value. Attribute turns form text into the attribute's type.
     */
    void setValue(Serializable value);

    String getValueAsString();

    /**
     * In Attribute, null and empty text count as no value.
     */
    boolean hasValue();

    /**
     * Converts a submitted value to this attribute's type.
     */
    Serializable valueOf(Object value);

    /**
     * The error the value would give, or null when it is acceptable.
     */
    IAttributeValidationError validate(Serializable value);

    List<Serializable> getValidValues();

    boolean hasValidValues();

    boolean isRequired();

    boolean isReadOnly();

    boolean isVisible();

    boolean isPending();

    boolean isLocked();

    boolean isLockInherited();

    boolean isModified();

    boolean isPropertySet(AttributeProp property);

    /**
     * Sets or clears one flag, leaving the others as they are.
     */
    void setProperty(AttributeProp property, boolean set);

    boolean isExtendedPropertySet(IAttributeProperty property);

    IAttributeValidationError getError();

    boolean hasError();

    /**
     * Sets the attribute's error; null clears it.
     */
    void addError(IAttributeValidationError error);
}
