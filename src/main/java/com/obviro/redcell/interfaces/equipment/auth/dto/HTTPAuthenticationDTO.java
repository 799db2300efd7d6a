package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * HTTP credentials: a user id and a password.
 */
public class HTTPAuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    public HTTPAuthenticationDTO() {
        // Fixes the type to HTTP; the user id and password come from UserAuthenticationDTO.
        super(AuthenticationType.HTTP);
    }
}
