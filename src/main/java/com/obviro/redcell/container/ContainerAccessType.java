package com.obviro.redcell.container;

public enum ContainerAccessType {
    ;
}
