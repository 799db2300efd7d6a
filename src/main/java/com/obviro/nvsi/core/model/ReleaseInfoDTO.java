package com.obviro.nvsi.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The versions of what the application server runs.
 */
public class ReleaseInfoDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Public fields with no accessors; each is null until assigned.
     */
    public String packageDescription;
    public String bridgeVersion;
    public List<String> components;
}
