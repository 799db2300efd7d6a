package com.obviro.redcell.service.adaptive.api.model;

public enum ServiceStatus {
    ;
}
