package com.obviro.redcell.interfaces.common.coordinate.dto;

import java.io.Serializable;

public class ContainerLocation implements Serializable {

    private static final long serialVersionUID = 1L;
}
