package com.obviro.ddi.configure.model;

/**
 * What is restored on a target: one configuration file, or the configurations saved under a label.
 */
public enum RestoreType {
    /**
     * A target with a null type restores neither and is not valid.
     */
    CONFIG, LABEL
}
