package com.obviro.redcell.interfaces.equipment.auth.dto;

import java.io.Serializable;

public class FTPAuthenticationDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
