package com.obviro.redcell.interfaces.dsi.annotations;

public enum AccessType {
    ;
}
