package com.obviro.redcell.interfaces.common.action.dto;

import java.io.Serializable;

public class ActionExecResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
