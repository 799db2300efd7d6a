package com.obviro.nvsi.eventrules.model;

import java.io.Serializable;

public class SyslogEscalationCriteria implements Serializable
{
    private static final long serialVersionUID = 1L;
}
