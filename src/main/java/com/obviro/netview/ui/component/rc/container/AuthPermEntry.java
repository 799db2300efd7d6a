/*
 * Holds one permission row: the permission kind, its display text and whether it is enabled.
 * ContainerAuthAddPanel's table binds its description and enabled properties, so checkbox edits
 * land directly on these objects. The package-private constructor limits creation to this package,
 * and toString gives a multi-line dump of the three fields.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.nvsi.transport.FunctionalPerm;

public class AuthPermEntry {
    private FunctionalPerm.Permission perm;
    private String description;
    private boolean enabled;

    // real constructor
    AuthPermEntry(FunctionalPerm.Permission perm, String description, boolean enabled) {
        this.perm = perm;
        this.description = description;
        this.enabled = enabled;
    }

    public FunctionalPerm.Permission getPerm() {
        return perm;
    }

    public void setPerm(FunctionalPerm.Permission perm) {
        this.perm = perm;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("AuthPermEntry ---------------------------------\n");
        s.append("Perm: " + perm + "\n");
        s.append("Description: " + description + "\n");
        s.append("Enabled: " + enabled + "\n");
        return s.toString();
    }
}
