package com.obviro.ddi.view.form.validation;

import java.util.EnumSet;
import java.util.Set;

/**
 * Bounds on a numeric value, each inclusive and optional (null for none).
 */
public class VNumeric<T extends Number> implements IElementValidator {

    private static final long serialVersionUID = 1L;

    /**
     * Typed as T so the bounds match the element's number class.
     */
    private T min;
    private T max;

    @Override
    public Set<ValueType> getSupportedTypes() {
        // EnumSet.of builds a new set on each call, so a caller may change it without affecting
        // the rule.
        return EnumSet.of(ValueType.NUMERIC);
    }

    public T getMin() {
        return min;
    }

    public void setMin(T min) {
        this.min = min;
    }

    public T getMax() {
        return max;
    }

    public void setMax(T max) {
        this.max = max;
    }
}
