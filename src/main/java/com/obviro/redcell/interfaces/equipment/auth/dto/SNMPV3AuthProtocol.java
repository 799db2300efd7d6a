package com.obviro.redcell.interfaces.equipment.auth.dto;

public enum SNMPV3AuthProtocol {
    ;
}
