package com.obviro.netflow.business;

public class TAContextValue {
    }
