package com.obviro.redcell.interfaces.equipment.auth;

import com.obviro.common.pattern.IValueEnum;
import com.obviro.redcell.interfaces.equipment.auth.dto.ASCIIAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.EMCAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.FTPAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.HTTPAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.IPMIAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.POWERVAULTAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.SNMPAuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.SNMPV3AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.TL1AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.WMIAuthenticationDTO;

/**
 * The kinds of credentials kept for equipment. Each has a description (the name the server lists
 * it under), the class of its credentials, whose name is its value (as management interface types
 * give it), and the communication it serves.
 */
public enum AuthenticationType implements IValueEnum<String> {

    /**
     * Each constant names its own class, so value() differs for every type. Renaming or moving a
     * credentials class changes the value that management interface types refer to.
     */
    ASCII("ASCII", ASCIIAuthenticationDTO.class, CommunicationType.ASCII),
    EMC("EMC", EMCAuthenticationDTO.class, CommunicationType.EMC),
    FTP("FTP", FTPAuthenticationDTO.class, CommunicationType.FTP),
    HTTP("HTTP", HTTPAuthenticationDTO.class, CommunicationType.HTTP),
    IPMI("IPMI", IPMIAuthenticationDTO.class, CommunicationType.IPMI),
    POWERVAULT("PowerVault", POWERVAULTAuthenticationDTO.class, CommunicationType.POWERVAULT),
    SNMP("SNMP", SNMPAuthenticationDTO.class, CommunicationType.SNMP),
    SNMPv3("SNMPv3", SNMPV3AuthenticationDTO.class, CommunicationType.SNMPv3),
    TL1("TL1", TL1AuthenticationDTO.class, CommunicationType.TL1),
    /**
     * The description is "Windows", but the communication type's value is "WMI".
     */
    WINDOWS("Windows", WMIAuthenticationDTO.class, CommunicationType.WINDOWS);

    private final String description;
    private final Class<? extends AuthenticationDTO> authClass;
    private final CommunicationType communicationType;

    AuthenticationType(String description, Class<? extends AuthenticationDTO> authClass,
            CommunicationType communicationType) {
        this.description = description;
        this.authClass = authClass;
        this.communicationType = communicationType;
    }

    /**
     * The name of the credentials' class.
     */
    @Override
    public String value() {
        // The fully qualified class name, for example
        // com.obviro.redcell.interfaces.equipment.auth.dto.SNMPAuthenticationDTO.
        return authClass.getName();
    }

    public String getDescription() {
        return description;
    }

    public CommunicationType getCommunicationType() {
        return communicationType;
    }
}
