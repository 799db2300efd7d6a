package com.obviro.common.binder;

import java.util.List;

/**
 * A set of bindings that {@link Factory#loadModules(IModule...)} adds to the factory.
 */
public interface IModule {

    /**
     * @return the bindings this module makes, in the order it makes them
     */
    List<Binding<?>> bindings();
}
