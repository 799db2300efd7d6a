package com.obviro.broadscope.pmi.performance;

public class APMDataPoint {
    }
