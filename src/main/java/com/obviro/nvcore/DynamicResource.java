package com.obviro.nvcore;

import java.io.Serializable;

/**
 * Content made in memory for a download: the file name the browser is offered and the bytes.
 */
public class DynamicResource implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final byte[] data;

    public DynamicResource(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the array itself, not a copy, so changes to it change the download.
     */
    public byte[] getData() {
        return data;
    }
}
