package com.obviro.web.component.composite.domain;

/**
 * A validator interface.
 *
 * @param <V> the type of the value to validate
 */
public interface IValidator<V> {

    /**
     * Validation method.
     *
     * @param newValue
     *            the new value to validate
     *
     * @return true if the value is valid, false otherwise
     */
    public boolean isValid(V newValue);

}
