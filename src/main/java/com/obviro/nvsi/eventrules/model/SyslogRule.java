package com.obviro.nvsi.eventrules.model;

import java.io.Serializable;

public class SyslogRule implements Serializable
{
    private static final long serialVersionUID = 1L;
}
