package com.obviro.nvsi.schedule.model;

import java.io.Serializable;

public class ScheduleParams implements Serializable
{
    private static final long serialVersionUID = 1L;
}
