package com.obviro.ddi.about;

import java.io.Serializable;
import java.util.List;

/**
 * An operating system a driver supports, by its versions.
 */
public class OS implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter keeps the list given, not a copy.
     */
    private List<String> versions;

    public List<String> getVersions() {
        return versions;
    }

    public void setVersions(List<String> versions) {
        this.versions = versions;
    }
}
