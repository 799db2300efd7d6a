package com.obviro.broadscope.pmi.dashboard;

public class APMDashboardView {
    }
