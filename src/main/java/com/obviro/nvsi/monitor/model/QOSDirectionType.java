package com.obviro.nvsi.monitor.model;

public enum QOSDirectionType
{
}
