package com.obviro.nvcore.registry;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A registry entry's key: its type and the parts that name it. Keys are equal when type and parts
 * are.
 */
public final class Key implements Serializable {
    private static final long serialVersionUID = 1L;

    private final RegistryType type;
    /**
     * Kept as passed, not copied; equality and hash read the contents, so the array must not
     * change once the key is in a map.
     */
    private final Object[] parts;

    private Key(RegistryType type, Object[] parts) {
        this.type = type;
        this.parts = parts;
    }

    public static Key get(RegistryType type, Object... parts) {
        return new Key(type, parts);
    }

    public RegistryType getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Key)) {
            return false;
        }
        Key other = (Key) obj;
        // Parts are compared with their own equals, so Long 10 and Integer 10 differ; a nested
        // array compares by identity.
        return type == other.type && Arrays.equals(parts, other.parts);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal keys hash alike.
        return 31 * (type == null ? 0 : type.hashCode()) + Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return type + Arrays.toString(parts);
    }
}
