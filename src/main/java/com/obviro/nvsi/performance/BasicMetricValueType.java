package com.obviro.nvsi.performance;

public enum BasicMetricValueType
{
}
