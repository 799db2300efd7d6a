package com.obviro.nvsi.performance;

public interface IPerformance
{
}
