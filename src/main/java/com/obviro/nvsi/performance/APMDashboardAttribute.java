package com.obviro.nvsi.performance;

import java.io.Serializable;

public class APMDashboardAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;
}
