package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * FTP credentials: a user id and a password.
 */
public class FTPAuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    public FTPAuthenticationDTO() {
        // Fixes the type to FTP; the user id and password come from UserAuthenticationDTO.
        super(AuthenticationType.FTP);
    }
}
