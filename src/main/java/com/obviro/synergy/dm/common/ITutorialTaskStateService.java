package com.obviro.synergy.dm.common;

/**
 * Whether each setup or tutorial task, by key, has been done.
 */
public interface ITutorialTaskStateService {

    /**
     * @return the stored state of the task; false when none is stored
     */
    boolean getState(String key);

    /**
     * Overwrites any stored state, like save with keepExisting false.
     */
    void save(String key, boolean state);

    /**
     * Stores the state of the task; when {@code keepExisting} is true, only if none is stored yet.
     */
    void save(String key, boolean state, boolean keepExisting);
}
