package com.obviro.redcell.interfaces.equipment.auth.dto;

import java.io.Serializable;

public class TL1AuthenticationDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
