package com.obviro.nvsi.schedule;

public interface IScheduleService
{
}
