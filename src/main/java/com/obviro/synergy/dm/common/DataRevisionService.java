package com.obviro.synergy.dm.common;

import com.obviro.synergy.persistence.Store;

/**
 * The data revisions in the {@link Store}.
 */
public class DataRevisionService implements IDataRevisionService {

    static final String TABLE = "DataRevision";

    @Override
    public boolean isCurrent(String key, int revision) {
        Integer stored = Store.get(TABLE, key);
        // No stored revision counts as outdated. A higher stored one counts as current, e.g.
        // stored 3 is current for 2.
        return stored != null && stored.intValue() >= revision;
    }

    @Override
    public void saveRevision(String key, int revision) {
        Store.put(TABLE, key, Integer.valueOf(revision));
    }
}
