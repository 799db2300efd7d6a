package com.obviro.synergy.dm.common;

/**
 * The revisions of seeded or converted data, by key, so a seed or conversion runs only when the
 * stored data is older than the code's.
 */
public interface IDataRevisionService {

    /**
     * @return whether the revision stored under the key is at least the given one
     */
    boolean isCurrent(String key, int revision);

    /**
     * Overwrites the stored revision, even with a lower one.
     */
    void saveRevision(String key, int revision);
}
