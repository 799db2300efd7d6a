package com.obviro.nvsi.mib.model;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * The outcome of loading the MIB files.
 */
public class MibServiceParams extends BaseOutParams
{
    /**
     * Adds no fields; the outcome of the load is carried by what BaseOutParams holds.
     */
    private static final long serialVersionUID = 1L;
}
