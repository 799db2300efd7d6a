package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * SNMP (v1, v2c) credentials: the read, write and trap communities.
 */
public class SNMPAuthenticationDTO extends AuthenticationDTO {

    private static final long serialVersionUID = 1L;

    /**
     * The class extends AuthenticationDTO directly, not UserAuthenticationDTO: SNMP v1 and v2c
     * credentials are communities, with no user id or password. All three are null until set.
     */
    private String readCommunity;
    private String writeCommunity;
    private String trapCommunity;

    public SNMPAuthenticationDTO() {
        super(AuthenticationType.SNMP);
    }

    public String getReadCommunity() {
        return readCommunity;
    }

    public void setReadCommunity(String readCommunity) {
        this.readCommunity = readCommunity;
    }

    public String getWriteCommunity() {
        return writeCommunity;
    }

    public void setWriteCommunity(String writeCommunity) {
        this.writeCommunity = writeCommunity;
    }

    public String getTrapCommunity() {
        return trapCommunity;
    }

    public void setTrapCommunity(String trapCommunity) {
        this.trapCommunity = trapCommunity;
    }
}
