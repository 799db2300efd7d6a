package com.obviro.nvsi.alarms;

public interface IEventHistory
{
}
