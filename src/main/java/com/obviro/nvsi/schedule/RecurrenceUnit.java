package com.obviro.nvsi.schedule;

public enum RecurrenceUnit
{
}
