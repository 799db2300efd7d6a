package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * Windows (WMI) credentials: a user id and a password in a Windows domain.
 */
public class WMIAuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    /**
     * The Windows domain name of the user, apart from the numeric domainId in AuthenticationDTO.
     */
    private String domain;

    public WMIAuthenticationDTO() {
        super(AuthenticationType.WINDOWS);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
