package com.obviro.nvsi.traffic.model;

import java.io.Serializable;

public class TASearchBundle implements Serializable
{
    private static final long serialVersionUID = 1L;
}
