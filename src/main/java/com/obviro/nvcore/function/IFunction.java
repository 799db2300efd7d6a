package com.obviro.nvcore.function;

/**
 * Turns a value of one type into a value of another.
 */
public interface IFunction<F, T> {

    /**
     * Gives the value of type T for one value of type F.
     */
    T apply(F from);
}
