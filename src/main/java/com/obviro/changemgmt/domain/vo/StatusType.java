package com.obviro.changemgmt.domain.vo;

public enum StatusType {
    }
