package com.obviro.mbeans.model;

import java.io.Serializable;

/**
 * A log category of the application server and its level.
 */
public class LogCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private LogLevel level;

    /**
     * There is no no-argument constructor, so name and level are given up front; both remain
     * settable afterwards.
     */
    public LogCategory(String name, LogLevel level) {
        this.name = name;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LogLevel getLevel() {
        return level;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }
}
