package com.obviro.nvsi.core;

/**
 * One action a functional permission can grant, with its bit in the permission mask.
 */
public interface IPermission
{
    String getName();

    /**
     * This action's bit; OR flags together to build a permission mask.
     */
    int flag();
}
