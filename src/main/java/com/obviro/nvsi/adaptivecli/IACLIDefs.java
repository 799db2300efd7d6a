package com.obviro.nvsi.adaptivecli;

/**
 * Shared definitions of the adaptive CLI area; the classes of that area implement it.
 */
public interface IACLIDefs
{
}
