package com.obviro.nvsi.schedule;

public enum StopType
{
}
