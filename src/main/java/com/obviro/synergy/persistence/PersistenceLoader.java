package com.obviro.synergy.persistence;

import com.obviro.common.binder.Factory;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.registry.IRegistryImporter;

/**
 * Loads the {@link HibernateModule} at start-up, before every other loader, so the loaders and the
 * brandings find the persistence services bound.
 */
@RegistryImport(priority = Integer.MAX_VALUE)
public class PersistenceLoader implements IRegistryImporter {

    /**
     * The priority on the class is the largest int, so no other importer can be given a higher
     * one.
     */
    @Override
    public void register() {
        Factory.loadModules(new HibernateModule());
    }
}
