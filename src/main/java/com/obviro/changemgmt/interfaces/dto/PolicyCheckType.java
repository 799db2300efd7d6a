package com.obviro.changemgmt.interfaces.dto;

public enum PolicyCheckType {
    }
