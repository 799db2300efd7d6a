package com.obviro.nvsi.traffic.model;

import java.io.Serializable;

public class TARetentionDTO implements Serializable
{
    private static final long serialVersionUID = 1L;
}
