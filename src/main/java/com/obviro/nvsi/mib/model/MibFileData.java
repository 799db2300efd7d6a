package com.obviro.nvsi.mib.model;

import java.io.Serializable;

public class MibFileData implements Serializable
{
    private static final long serialVersionUID = 1L;
}
