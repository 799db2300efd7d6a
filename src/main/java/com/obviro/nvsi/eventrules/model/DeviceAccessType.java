package com.obviro.nvsi.eventrules.model;

/**
 * The kinds of device access a device access rule correlates; {@link #getName()} is the key of
 * the kind's label.
 */
public enum DeviceAccessType
{
    /**
     * getName() returns the label key, not name(), and the two differ, for example LOGIN_FAILURE
     * against loginFailure.
     */
    LOGIN("login"),
    LOGOUT("logout"),
    LOGIN_FAILURE("loginFailure");

    private final String name;

    private DeviceAccessType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
