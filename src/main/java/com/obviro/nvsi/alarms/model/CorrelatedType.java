package com.obviro.nvsi.alarms.model;

public enum CorrelatedType
{
}
