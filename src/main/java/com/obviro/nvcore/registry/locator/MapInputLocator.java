package com.obviro.nvcore.registry.locator;

/**
 * A locator that finds the value for a key; the registry asks it for keys nothing was registered
 * under.
 */
public interface MapInputLocator<T> extends Locator<T> {

    /**
     * param is the key nothing was registered under.
     */
    T locate(Object param);
}
