package com.obviro.redcell.service.adaptive.api.model;

import java.io.Serializable;

public class ServiceNode implements Serializable {

    private static final long serialVersionUID = 1L;
}
