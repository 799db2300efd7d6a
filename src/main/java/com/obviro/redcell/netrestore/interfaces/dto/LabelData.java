package com.obviro.redcell.netrestore.interfaces.dto;

import java.io.Serializable;

public class LabelData implements Serializable {

    private static final long serialVersionUID = 1L;
}
