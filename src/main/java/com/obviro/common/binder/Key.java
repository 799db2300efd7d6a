package com.obviro.common.binder;

/**
 * Identifies a binding: the bound type and, for a named binding, its name (any object with a fitting
 * equals, e.g. a String, an enum constant, a class or a topic). A null name is the unnamed binding.
 */
public final class Key<T> {

    private final Class<T> type;
    private final Object name;

    private Key(Class<T> type, Object name) {
        // Rejected here, so equals and hashCode never need to check the type for null.
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        this.type = type;
        this.name = name;
    }

    public static <T> Key<T> get(Class<T> type) {
        return new Key<T>(type, null);
    }

    public static <T> Key<T> get(Class<T> type, Object name) {
        return new Key<T>(type, name);
    }

    Class<T> getType() {
        return type;
    }

    Object getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Key)) {
            return false;
        }
        Key<?> other = (Key<?>) obj;
        // A name object needs an equals consistent with its hashCode, or lookups of the named
        // binding miss.
        return type.equals(other.type) && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        // For example, String named "db" prints as java.lang.String[db].
        return name == null ? type.getName() : type.getName() + "[" + name + "]";
    }
}
