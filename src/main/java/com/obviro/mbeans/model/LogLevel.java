package com.obviro.mbeans.model;

/**
 * The levels of a server log category, from the most to the least verbose.
 */
public enum LogLevel {
    ALL,
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    /**
     * OFF is last; ILogService leaves categories at this level out unless they are asked for.
     */
    OFF
}
