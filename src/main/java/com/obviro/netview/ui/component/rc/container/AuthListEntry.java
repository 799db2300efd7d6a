/*
 * Holds one user or group row of a container authorization list: its identifier, display name,
 * group flag, icon file name, optional inherited container identifier and its permission entries.
 * Equality and hashing use only userGroupOid, so two entries with the same oid but different
 * permissions compare equal. The group flag drives the icon through setGroup, and the inherited
 * state is derived from inheritedContainerOid. copy() builds a detached entry whose permission
 * objects are new, so that the edit panel can restore the original flags.
 */
package com.obviro.netview.ui.component.rc.container;

import com.google.common.collect.Lists;

import java.util.List;

public class AuthListEntry {
    private String icon;
    private String userGroupOid;
    private String userGroupName;
    private boolean isGroup;
    /**
     * Package-private; isInherited overwrites this from inheritedContainerOid on every call, so a
     * value set through setInherited lasts only until the next isInherited call.
     */
    boolean inherited;
    private String inheritedContainerOid;
    private List<AuthPermEntry> perms;
    private static final String USER_ICON = "user.png";
    private static final String GROUP_ICON = "users.png";

    //constructor for UI component
    public AuthListEntry(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    //constructor for UI component
    public AuthListEntry(String userGroupName, String userGroupOid) {
        this.userGroupName = userGroupName;
        this.userGroupOid = userGroupOid;
    }

    // real constructor
    public AuthListEntry(String userGroupOid, String userGroupName, String inheritedContainerOid) {
        this.userGroupOid = userGroupOid;
        this.userGroupName = userGroupName;
        this.inheritedContainerOid = inheritedContainerOid;
        if (inheritedContainerOid != null)
            inherited = true;
        this.icon = "user.png";
    }

    public String getUserGroupOid() {
        return userGroupOid;
    }

    public void setUserGroupOid(String userGroupOid) {
        this.userGroupOid = userGroupOid;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * Keeps the icon in step with the flag: true gives the group icon, false the user icon.
     */
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
        if (isGroup)
            icon = GROUP_ICON;
        else
            icon = USER_ICON;
    }

    /**
     * Recomputes the flag from inheritedContainerOid rather than trusting the stored field.
     */
    public boolean isInherited() {
        inherited = inheritedContainerOid != null;
        return inherited;
    }

    /**
     * Negation computed straight from inheritedContainerOid, leaving the inherited field
     * untouched.
     */
    public boolean isNotInherited() {
        return inheritedContainerOid == null;
    }

    public void setInherited(boolean isInherited) {
        this.inherited = isInherited;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<AuthPermEntry> getPerms() {
        return perms;
    }

    public void setPerms(List<AuthPermEntry> perms) {
        this.perms = perms;
    }

    public String getInheritedContainerOid() {
        return inheritedContainerOid;
    }

    public void setInheritedContainerOid(String inheritedContainerOid) {
        this.inheritedContainerOid = inheritedContainerOid;
    }

    /**
     * Uses only userGroupOid, matching equals; a null oid hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userGroupOid == null) ? 0 : userGroupOid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AuthListEntry other = (AuthListEntry) obj;
        // Two entries that both have a null oid are equal, whatever their names or permissions.
        if (userGroupOid == null) {
            if (other.userGroupOid != null)
                return false;
        } else if (!userGroupOid.equals(other.userGroupOid))
            return false;
        return true;
    }

    // create simple copy of AuthListEntry
    public AuthListEntry copy() {
        // The copy keeps only name and oid; the icon, the group flag and the inherited container
        // stay at their defaults. Each permission is rebuilt, so toggling one on the copy leaves
        // the original untouched. getPerms() must be non-null here.
        AuthListEntry copy = new AuthListEntry(this.userGroupName, this.userGroupOid);
        List<AuthPermEntry> permsCopy = Lists.newArrayList();
        for (AuthPermEntry setting : getPerms()) {
            permsCopy.add(new AuthPermEntry(setting.getPerm(), setting.getDescription(), setting.isEnabled()));
        }
        copy.setPerms(permsCopy);
        return copy;
    }
}
