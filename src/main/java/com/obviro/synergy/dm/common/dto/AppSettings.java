package com.obviro.synergy.dm.common.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Application settings: text values by key, read and written also as booleans and numbers.
 */
public class AppSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every value is kept as text, so after setProperty(key, 5), getProperty(key) gives "5".
     */
    private final Map<String, String> properties = new HashMap<String, String>();

    /**
     * @return the value stored under the key, or null
     */
    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * A null value is kept, and reads back as no value: the getters then return their defaults.
     */
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public void setProperty(String key, long value) {
        setProperty(key, String.valueOf(value));
    }

    /**
     * @return the value under the key, or the default when there is none
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.get(key);
        // Only "true", in any case, counts as true. Any other text, e.g. "yes" or "1", gives
        // false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * @return the value under the key, or the default when there is none or it is no number
     */
    public int getInteger(String key, int defaultValue) {
        String value = properties.get(key);
        try {
            // Trimmed first, so " 42 " reads as 42. Text out of int range, e.g. "3000000000",
            // gives the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return the value under the key, or the default when there is none or it is no number
     */
    public long getLong(String key, long defaultValue) {
        String value = properties.get(key);
        try {
            // As getInteger, but with the long range, so "3000000000" reads as a number here.
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
