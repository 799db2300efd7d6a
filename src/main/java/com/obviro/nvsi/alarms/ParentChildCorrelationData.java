package com.obviro.nvsi.alarms;

import java.io.Serializable;

public class ParentChildCorrelationData implements Serializable
{
    private static final long serialVersionUID = 1L;
}
