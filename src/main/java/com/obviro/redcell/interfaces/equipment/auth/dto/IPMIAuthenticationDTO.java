package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * IPMI credentials: a user id and a password.
 */
public class IPMIAuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    public IPMIAuthenticationDTO() {
        // Fixes the type to IPMI; the user id and password come from UserAuthenticationDTO.
        super(AuthenticationType.IPMI);
    }
}
