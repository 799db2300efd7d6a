package com.obviro.broadscope.pmi.monitor.qos;

public enum QOSType {
    }
