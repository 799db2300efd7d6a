// Stand-in for the application server's log categories (ILogService): the loggers of the stand-in's JVM and their levels.
package com.obviro.standin.appserver;

import com.obviro.mbeans.ILogService;
import com.obviro.mbeans.model.LogCategory;
import com.obviro.mbeans.model.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * A log category is a logger of the JVM the stand-in runs in (java.util.logging); its level is the
 * logger's own level, or the one it takes from its parents. The stand-in is the only server of its
 * cluster, so setting a level on the cluster sets it here.
 */
public class StandInLogService implements ILogService
{
    public List<LogCategory> findAllCategories()
    {
        return categories(null, true);
    }

    public List<LogCategory> findVisibleCategories()
    {
        return categories(null, false);
    }

    public List<LogCategory> searchCategories(String text, boolean includeOff)
    {
        return categories(text, includeOff);
    }

    public void setLevelOnCluster(String category, LogLevel level)
    {
        if (category == null)
            throw new IllegalArgumentException("A category needs a name");
        Logger logger = Logger.getLogger(category);
        logger.setLevel(level != null ? toLevel(level) : null);
        // the logger is kept by the log manager only while it is referenced
        KEPT.add(logger);
    }

    /** The loggers whose level was set, so that the setting lasts. */
    private static final List<Logger> KEPT = Collections.synchronizedList(new ArrayList<Logger>());

    private static List<LogCategory> categories(String text, boolean includeOff)
    {
        List<String> names = new ArrayList<String>();
        Enumeration<String> e = LogManager.getLogManager().getLoggerNames();
        while (e.hasMoreElements())
            names.add(e.nextElement());
        Collections.sort(names);
        List<LogCategory> list = new ArrayList<LogCategory>();
        for (String name : names)
        {
            Logger logger = LogManager.getLogManager().getLogger(name);
            if (logger == null || name.length() == 0)
                continue;
            if (text != null && !name.toLowerCase().contains(text.trim().toLowerCase()))
                continue;
            LogLevel level = toLogLevel(effective(logger));
            if (level == LogLevel.OFF && !includeOff)
                continue;
            list.add(new LogCategory(name, level));
        }
        return list;
    }

    private static Level effective(Logger logger)
    {
        for (Logger l = logger; l != null; l = l.getParent())
        {
            if (l.getLevel() != null)
                return l.getLevel();
        }
        return Level.INFO;
    }

    static LogLevel toLogLevel(Level level)
    {
        int v = level.intValue();
        if (v == Level.OFF.intValue())
            return LogLevel.OFF;
        if (v >= Level.SEVERE.intValue())
            return LogLevel.ERROR;
        if (v >= Level.WARNING.intValue())
            return LogLevel.WARN;
        if (v >= Level.INFO.intValue())
            return LogLevel.INFO;
        if (v >= Level.FINE.intValue())
            return LogLevel.DEBUG;
        if (v > Level.ALL.intValue())
            return LogLevel.TRACE;
        return LogLevel.ALL;
    }

    static Level toLevel(LogLevel level)
    {
        switch (level)
        {
        case ALL:
            return Level.ALL;
        case TRACE:
            return Level.FINER;
        case DEBUG:
            return Level.FINE;
        case INFO:
            return Level.INFO;
        case WARN:
            return Level.WARNING;
        case ERROR:
        case FATAL:
            return Level.SEVERE;
        default:
            return Level.OFF;
        }
    }
}
