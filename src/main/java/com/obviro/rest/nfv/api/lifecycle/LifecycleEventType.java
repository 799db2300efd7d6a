package com.obviro.rest.nfv.api.lifecycle;

public enum LifecycleEventType {
    }
