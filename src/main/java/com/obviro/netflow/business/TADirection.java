package com.obviro.netflow.business;

public enum TADirection {
    }
