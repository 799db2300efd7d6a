package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * Credentials for a command line (Telnet or SSH): a user id and password, and the user id and password
 * that enable the privileged mode.
 */
public class ASCIIAuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    /**
     * These are apart from the login user id and password inherited from UserAuthenticationDTO;
     * they are null until set.
     */
    private String enableUserId;
    private String enablePassword;

    public ASCIIAuthenticationDTO() {
        super(AuthenticationType.ASCII);
    }

    public String getEnableUserId() {
        return enableUserId;
    }

    public void setEnableUserId(String enableUserId) {
        this.enableUserId = enableUserId;
    }

    public String getEnablePassword() {
        return enablePassword;
    }

    public void setEnablePassword(String enablePassword) {
        this.enablePassword = enablePassword;
    }
}
