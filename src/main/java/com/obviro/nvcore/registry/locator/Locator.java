package com.obviro.nvcore.registry.locator;

/**
 * Supplies a value when asked (menus, default registry values).
 */
public interface Locator<T> {

    /**
     * The value with no key; MapInputLocator adds a keyed form.
     */
    T locate();
}
