package com.obviro.nvsi.monitor.model;

import java.io.Serializable;

public class SNMPColumnAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;
}
