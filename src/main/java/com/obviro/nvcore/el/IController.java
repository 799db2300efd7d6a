package com.obviro.nvcore.el;

/**
 * An object reachable from EL under {@link #getELName()}.
 */
public interface IController {

    /**
     * The name under which this object is found in EL expressions.
     */
    String getELName();
}
