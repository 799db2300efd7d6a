package com.obviro.redcell.interfaces.common.action.dto;

import java.io.Serializable;

public class ActionAssociation implements Serializable {

    private static final long serialVersionUID = 1L;
}
