package com.obviro.redcell.interfaces.equipment.auth.dto;

import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;

/**
 * SNMPv3 credentials: a user, the security level (an {@link SNMPV3SecurityLevel} type), and as the
 * level needs them the password with its {@link SNMPV3AuthProtocol} and the privacy key with its
 * {@link SNMPV3PrivacyProtocol} (both by constant name).
 */
public class SNMPV3AuthenticationDTO extends UserAuthenticationDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at NO_AUTH (type 1), so new credentials need neither a protocol nor a privacy key
     * until the level is raised.
     */
    private int securityLevel = SNMPV3SecurityLevel.NO_AUTH.type();
    /**
     * Both protocols are stored by constant name, for example "SHA" or "AES128", not by
     * descriptions such as "AES 128". The password they protect comes from UserAuthenticationDTO.
     */
    private String authenticationProtocol;
    private String privacyProtocol;
    private String privacyKey;

    public SNMPV3AuthenticationDTO() {
        super(AuthenticationType.SNMPv3);
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getAuthenticationProtocol() {
        return authenticationProtocol;
    }

    public void setAuthenticationProtocol(String authenticationProtocol) {
        this.authenticationProtocol = authenticationProtocol;
    }

    public String getPrivacyProtocol() {
        return privacyProtocol;
    }

    public void setPrivacyProtocol(String privacyProtocol) {
        this.privacyProtocol = privacyProtocol;
    }

    public String getPrivacyKey() {
        return privacyKey;
    }

    public void setPrivacyKey(String privacyKey) {
        this.privacyKey = privacyKey;
    }
}
