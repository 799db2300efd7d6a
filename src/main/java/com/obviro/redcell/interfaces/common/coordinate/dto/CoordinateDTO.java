package com.obviro.redcell.interfaces.common.coordinate.dto;

import java.io.Serializable;

public class CoordinateDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
