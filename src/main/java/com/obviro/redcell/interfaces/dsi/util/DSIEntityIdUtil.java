package com.obviro.redcell.interfaces.dsi.util;

import java.io.Serializable;

public class DSIEntityIdUtil implements Serializable {

    private static final long serialVersionUID = 1L;
}
