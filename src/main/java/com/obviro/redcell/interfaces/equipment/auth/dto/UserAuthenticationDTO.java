package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * Credentials made of a user id and a password.
 */
public abstract class UserAuthenticationDTO extends AuthenticationDTO {

    private static final long serialVersionUID = 1L;

    private String userId;
    /**
     * Both are null until set, and they are serialized along with the object.
     */
    private String password;

    protected UserAuthenticationDTO(AuthenticationType authType) {
        super(authType);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
