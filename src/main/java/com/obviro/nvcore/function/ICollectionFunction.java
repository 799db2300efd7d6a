package com.obviro.nvcore.function;

import java.util.List;

/**
 * A function that can also work on a whole list at once (e.g. with one service call).
 */
public interface ICollectionFunction<F, T> extends IFunction<F, T> {

    /**
     * Works on the whole list in one call instead of element by element.
     */
    List<T> apply(List<F> from);
}
