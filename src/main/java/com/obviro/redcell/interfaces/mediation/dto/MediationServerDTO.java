package com.obviro.redcell.interfaces.mediation.dto;

import java.io.Serializable;

public class MediationServerDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
