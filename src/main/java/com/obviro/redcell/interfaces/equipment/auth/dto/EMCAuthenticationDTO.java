package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * EMC credentials: a user id and a password.
 */
public class EMCAuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    public EMCAuthenticationDTO() {
        // Fixes the type to EMC; the user id and password come from UserAuthenticationDTO.
        super(AuthenticationType.EMC);
    }
}
