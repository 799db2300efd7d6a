package com.obviro.nvcore.function;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the functions kept by components (hence serializable).
 */
public abstract class AbstractFunction<F, T> implements IFunction<F, T>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * @return this function applied to each element, in order; empty for a null input
     */
    public List<T> each(Iterable<? extends F> from) {
        // Delegates with nulls kept, so the result has one entry per input element.
        return Functions.foreach(from, this);
    }
}
