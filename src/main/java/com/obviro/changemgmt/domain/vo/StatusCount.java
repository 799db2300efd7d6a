package com.obviro.changemgmt.domain.vo;

public class StatusCount {
    }
