package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * PowerVault credentials: a user id and a password.
 */
public class POWERVAULTAuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    public POWERVAULTAuthenticationDTO() {
        // Fixes the type to POWERVAULT; the user id and password come from UserAuthenticationDTO.
        super(AuthenticationType.POWERVAULT);
    }
}
