package com.obviro.synergy.dm.common;

import com.obviro.synergy.persistence.Store;

/**
 * The tutorial and setup task states in the {@link Store}.
 */
public class TutorialTaskStateService implements ITutorialTaskStateService {

    static final String TABLE = "TutorialTaskState";

    @Override
    public boolean getState(String key) {
        Boolean state = Store.get(TABLE, key);
        return state != null && state.booleanValue();
    }

    @Override
    public void save(String key, boolean state) {
        Store.put(TABLE, key, Boolean.valueOf(state));
    }

    @Override
    public synchronized void save(String key, boolean state, boolean keepExisting) {
        if (!keepExisting || Store.get(TABLE, key) == null) {
            save(key, state);
        }
    }
}
