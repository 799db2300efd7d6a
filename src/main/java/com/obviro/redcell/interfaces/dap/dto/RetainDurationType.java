package com.obviro.redcell.interfaces.dap.dto;

public enum RetainDurationType {
    ;
}
