package com.obviro.redcell.interfaces.dap.dto;

import java.io.Serializable;

public class DAPTimeToKeepData implements Serializable {

    private static final long serialVersionUID = 1L;
}
