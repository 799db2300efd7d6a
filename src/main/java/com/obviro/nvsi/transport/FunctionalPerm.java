package com.obviro.nvsi.transport;

import com.obviro.nvsi.core.IPermission;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A functional permission held by a user or role: the function's name and the mask of the actions
 * granted on it. Two permissions are equal when their names are, so a list of them can be searched
 * with {@link #get(String)}.
 */
public class FunctionalPerm implements Serializable
{
    private static final long serialVersionUID = 1L;

    public enum Permission implements IPermission
    {
        /**
         * Each flag is a distinct power of two, so actions combine into one mask by OR. For
         * example, READ and ADD give 1 | 8 = 9.
         */
        READ("Read", 1), WRITE("Write", 2), EXECUTE("Execute", 4), ADD("Add", 8), DELETE("Delete", 16);

        private final String name;
        private final int flag;

        Permission(String name, int flag)
        {
            this.name = name;
            this.flag = flag;
        }

        public String getName()
        {
            return name;
        }

        public int flag()
        {
            return flag;
        }
    }

    private String oid;
    private String name;
    private int mask;
    private String displayName;
    private String description;

    public FunctionalPerm()
    {
    }

    public FunctionalPerm(String name, int mask, String displayName)
    {
        this(null, name, mask, displayName, null);
    }

    public FunctionalPerm(String oid, String name, int mask, String displayName, String description)
    {
        this.oid = oid;
        this.name = name;
        this.mask = mask;
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * A permission with only the name set, to look one up in a list.
     */
    public static FunctionalPerm get(String name)
    {
        // The mask is 0 and the display name is null. The result is only a lookup key, since
        // equality reads the name alone.
        return new FunctionalPerm(name, 0, null);
    }

    public String getOid()
    {
        return oid;
    }

    public String getName()
    {
        return name;
    }

    public int getMask()
    {
        return mask;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean has(Permission permission)
    {
        // Any overlapping bit means the action is granted. Mask 9 has READ (1) and ADD (8) but not
        // WRITE (2).
        return (mask & permission.flag()) != 0;
    }

    public boolean hasRead()
    {
        return has(Permission.READ);
    }

    public boolean hasWrite()
    {
        return has(Permission.WRITE);
    }

    public boolean hasExecute()
    {
        return has(Permission.EXECUTE);
    }

    public boolean hasAdd()
    {
        return has(Permission.ADD);
    }

    public boolean hasDelete()
    {
        return has(Permission.DELETE);
    }

    /**
     * The actions the mask grants.
     */
    public Set<IPermission> getPermissions()
    {
        Set<IPermission> set = new LinkedHashSet<IPermission>();
        // Iterates in declaration order, so the set and the display text list actions as Read,
        // Write, Execute, Add, Delete.
        for (Permission p : Permission.values())
        {
            if (has(p))
                set.add(p);
        }
        return set;
    }

    /**
     * The granted actions as text, e.g. "Read, Write".
     */
    public String getDisplayPermissions()
    {
        StringBuilder sb = new StringBuilder();
        for (IPermission p : getPermissions())
        {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(p.getName());
        }
        return sb.toString();
    }

    /**
     * Hash and equality use only the name. Two permissions with different masks are therefore
     * equal, and a set keeps just the first one added.
     */
    @Override
    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof FunctionalPerm))
            return false;
        String other = ((FunctionalPerm) obj).name;
        // Two permissions whose names are both null are equal.
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public String toString()
    {
        return name + "[" + mask + "]";
    }
}
