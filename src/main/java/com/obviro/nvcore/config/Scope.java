package com.obviro.nvcore.config;

/**
 * Where a controller or a scoped registry value lives.
 */
public enum Scope {
    /** The current request. */
    REQUEST,
    /** The current user's session. */
    SESSION,
    /** The whole web application. */
    APPLICATION,
    /** The current user, across sessions. */
    USER
}
