package com.obviro.transport.attributes;

import java.io.Serializable;

/**
 * Why a value was refused for an attribute.
 */
public interface IAttributeValidationError extends Serializable {

    /**
     * The text a form shows. Attribute builds it from the display name.
     */
    String getErrorMessage();
}
