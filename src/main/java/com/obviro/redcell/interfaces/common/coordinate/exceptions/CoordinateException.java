package com.obviro.redcell.interfaces.common.coordinate.exceptions;

public class CoordinateException extends Exception {

    private static final long serialVersionUID = 1L;
}
