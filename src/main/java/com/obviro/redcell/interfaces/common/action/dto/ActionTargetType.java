package com.obviro.redcell.interfaces.common.action.dto;

public enum ActionTargetType {
    ;
}
