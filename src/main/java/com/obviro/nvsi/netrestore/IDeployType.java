package com.obviro.nvsi.netrestore;

/**
 * What is deployed to devices: an OS image or a configlet (a piece of configuration).
 */
public enum IDeployType
{
    /**
     * OSImageData.deployType holds one of these, or null until it is set.
     */
    IMAGE, CONFIGLET
}
