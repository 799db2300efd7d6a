package com.obviro.netflow.business;

public enum TASummaryType {
    }
