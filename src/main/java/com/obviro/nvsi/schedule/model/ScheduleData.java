package com.obviro.nvsi.schedule.model;

import java.io.Serializable;

public class ScheduleData implements Serializable
{
    private static final long serialVersionUID = 1L;
}
