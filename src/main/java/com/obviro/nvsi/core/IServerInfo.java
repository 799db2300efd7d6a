package com.obviro.nvsi.core;

import com.obviro.mbeans.model.ASClusterStatus;

import java.util.Map;

/**
 * The state of the application server cluster and a check of user credentials.
 */
public interface IServerInfo
{
    /**
     * Status of the cluster; isUserAuthorized below signals acceptance with null.
     */
    ASClusterStatus getASClusterStatus();

    /**
     * The values of the named system properties of the server, by name.
     */
    Map<String, String> getSystemProperties(String[] names);

    /**
     * Null when the user and password are accepted, otherwise the reason they are not.
     */
    String isUserAuthorized(String user, String password);
}
