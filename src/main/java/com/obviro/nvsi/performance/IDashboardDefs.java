package com.obviro.nvsi.performance;

public interface IDashboardDefs
{
}
