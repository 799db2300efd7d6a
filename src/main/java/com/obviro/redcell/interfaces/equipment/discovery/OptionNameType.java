package com.obviro.redcell.interfaces.equipment.discovery;

public enum OptionNameType {
    ;
}
