package com.obviro.broadscope.pmi.dashboard;

public class APMThresholdInfo {
    }
