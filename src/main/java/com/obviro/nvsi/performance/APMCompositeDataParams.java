package com.obviro.nvsi.performance;

import java.io.Serializable;

public class APMCompositeDataParams implements Serializable
{
    private static final long serialVersionUID = 1L;
}
