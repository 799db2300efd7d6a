package com.obviro.broadscope.pmi.monitor.qos;

public class QOSServicePolicy {
    }
