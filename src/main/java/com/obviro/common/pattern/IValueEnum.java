package com.obviro.common.pattern;

/**
 * An enum whose constants carry a value (a code, an id or a bit) by which they are stored and found
 * again with {@link Resolver#resolve(Class, Object)}.
 */
public interface IValueEnum<T> {

    T value();

    /**
     * Finds enum constants by their value.
     */
    class Resolver {

        private Resolver() {
        }

        /**
         * @return the constant of the enum type whose {@code value()} equals the given value, or null
         *         when none does
         */
        public static <E extends IValueEnum<?>> E resolve(Class<E> type, Object value) {
            // Null when the type is not an enum, and the lookup then returns null.
            E[] constants = type.getEnumConstants();
            if (constants != null) {
                // When two constants share a value, the first in declaration order wins.
                for (E constant : constants) {
                    Object v = constant.value();
                    // Compared with equals, so the types must match: an Integer 1 does not find a
                    // constant whose value is Long 1L.
                    if (v == null ? value == null : v.equals(value)) {
                        return constant;
                    }
                }
            }
            return null;
        }
    }
}
