package com.obviro.netflow.api.model;

import java.io.Serializable;

import com.obviro.netflow.business.TAContextValue;

/**
 * One level of a traffic drill context: the summary type drilled into (its key), the kind of
 * object and the object.
 */
public class TAContextDataDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds a TAContextKey name as a string; nothing here checks it against the enum.
     */
    private String contextKey;
    private String className;
    /**
     * The object narrowed to; its value is the id or address the level filters on.
     */
    private TAContextValue contextValue;

    public String getContextKey() {
        return contextKey;
    }

    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public TAContextValue getContextValue() {
        return contextValue;
    }

    public void setContextValue(TAContextValue contextValue) {
        this.contextValue = contextValue;
    }
}
