package com.obviro.ddi.view.form.validation;

import java.io.Serializable;
import java.util.Set;

/**
 * A rule on the values a form element accepts.
 */
public interface IElementValidator extends Serializable {

    /**
     * The kinds of value the rule applies to.
     */
    enum ValueType {
        STRING, NUMERIC
    }

    /**
     * The value kinds this rule applies to: VText gives STRING, VNumeric gives NUMERIC.
     */
    Set<ValueType> getSupportedTypes();
}
