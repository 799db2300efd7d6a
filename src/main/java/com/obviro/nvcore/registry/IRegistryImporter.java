package com.obviro.nvcore.registry;

/**
 * A loader ({@code @RegistryImport}) that fills the {@link Registry} at start-up.
 */
public interface IRegistryImporter {

    /**
     * Fills the registry through Registry's register methods; it returns nothing.
     */
    void register();
}
