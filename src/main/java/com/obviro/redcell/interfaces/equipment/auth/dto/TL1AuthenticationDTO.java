package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * TL1 credentials: a user id, a password and the priority of the session.
 */
public class TL1AuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it is null when no priority is given.
     */
    private Integer priority;

    public TL1AuthenticationDTO() {
        super(AuthenticationType.TL1);
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
