package com.obviro.broadscope.pmi.dashboard;

public interface IDashboardDefs {
    enum ComponentType { }
    enum DashboardViewType { }
}
