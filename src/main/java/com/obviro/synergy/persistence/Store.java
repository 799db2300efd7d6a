package com.obviro.synergy.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;

/**
 * The data of the persistence services, kept in memory for the life of the web application: rows
 * by key in named tables. Rows are stored and handed out as copies, so a caller that changes what
 * it read changes the store only by writing it back. Each write takes effect at once.
 */
public final class Store {

    /**
     * A plain HashMap guarded by the class lock. Every access goes through a synchronized method,
     * and table() is called only from those.
     */
    private static final Map<String, Map<Object, Serializable>> TABLES =
            new HashMap<String, Map<Object, Serializable>>();

    private Store() {
    }

    /**
     * @return a copy of the row stored under the key, or null
     */
    @SuppressWarnings("unchecked")
    public static synchronized <V extends Serializable> V get(String table, Object key) {
        Serializable row = table(table).get(key);
        // Cloned through serialization, so the caller gets a deep copy. Every object reachable
        // from the row must be Serializable, or the clone fails.
        return row == null ? null : (V) SerializationUtils.clone(row);
    }

    /**
     * @return copies of the rows of the table, in the order they were first stored
     */
    @SuppressWarnings("unchecked")
    public static synchronized <V extends Serializable> List<V> values(String table) {
        List<V> rows = new ArrayList<V>();
        for (Serializable row : table(table).values()) {
            rows.add((V) SerializationUtils.clone(row));
        }
        return rows;
    }

    /**
     * Stores a copy of the row under the key, replacing any row stored there.
     */
    public static synchronized void put(String table, Object key, Serializable row) {
        // Copied before storing, so changes the caller later makes to the row never reach the
        // store.
        table(table).put(key, (Serializable) SerializationUtils.clone(row));
    }

    /**
     * Removes the row stored under the key, if any.
     */
    public static synchronized void remove(String table, Object key) {
        table(table).remove(key);
    }

    /**
     * Removes every row of the table.
     */
    public static synchronized void clear(String table) {
        table(table).clear();
    }

    /**
     * Drops every table.
     */
    static synchronized void clearAll() {
        TABLES.clear();
    }

    /**
     * Creates a missing table on first use, so reading or clearing an unknown table leaves an
     * empty one behind.
     */
    private static Map<Object, Serializable> table(String name) {
        Map<Object, Serializable> table = TABLES.get(name);
        if (table == null) {
            // A LinkedHashMap gives values() its first-insert order. Replacing the row under an
            // existing key keeps that row's position.
            table = new LinkedHashMap<Object, Serializable>();
            TABLES.put(name, table);
        }
        return table;
    }
}
