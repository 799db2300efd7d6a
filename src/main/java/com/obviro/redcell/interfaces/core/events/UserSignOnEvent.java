package com.obviro.redcell.interfaces.core.events;

import java.io.Serializable;

public class UserSignOnEvent implements Serializable {

    private static final long serialVersionUID = 1L;
}
