package com.obviro.redcell.interfaces.equipment.auth;

public enum AuthenticationType {
    ;
}
