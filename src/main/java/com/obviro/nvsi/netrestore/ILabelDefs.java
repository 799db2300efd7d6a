package com.obviro.nvsi.netrestore;

/**
 * Shared definitions of the labels that mark configuration files.
 */
public interface ILabelDefs
{
}
