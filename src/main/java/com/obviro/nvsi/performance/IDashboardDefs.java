package com.obviro.nvsi.performance;

/**
 * Definitions shared by the performance dashboards.
 */
public interface IDashboardDefs
{
}
