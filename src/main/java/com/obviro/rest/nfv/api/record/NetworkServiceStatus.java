package com.obviro.rest.nfv.api.record;

public enum NetworkServiceStatus {
    }
