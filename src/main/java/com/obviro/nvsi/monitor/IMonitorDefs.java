package com.obviro.nvsi.monitor;

public interface IMonitorDefs
{
}
