package com.obviro.nvsi.transport;

public enum ValidationResultType
{
    /**
     * The outcome of a validation. Only ERROR and WARNING have their own checks in
     * ValidationParams.
     */
    SUCCESS, WARNING, ERROR
}
