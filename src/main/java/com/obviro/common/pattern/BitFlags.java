package com.obviro.common.pattern;

/**
 * Bit operations on int or long flag sets; a flag is given by its bit mask.
 */
public final class BitFlags {

    private BitFlags() {
    }

    /**
     * @return the options with the bit set when the expression is true, cleared otherwise
     */
    public static int set(boolean expression, int options, int bit) {
        // Setting ORs the bit in and clearing ANDs with its complement, e.g. set(false, 6, 2)
        // gives 4 and set(true, 4, 2) gives 6.
        return expression ? options | bit : options & ~bit;
    }

    /**
     * @return whether the options hold the bit
     */
    public static boolean isSet(int options, int bit) {
        // A mask of several bits counts as set when any one of them is set, not only all.
        return (options & bit) != 0;
    }

    /**
     * @return whether the flags hold the bit mask that the flag's value gives; false for null flags
     */
    public static boolean isSet(Long flags, IValueEnum<?> flag) {
        if (flags == null) {
            return false;
        }
        // The flag's value must be a Number, else ClassCastException; a null value throws
        // NullPointerException.
        return (flags.longValue() & ((Number) flag.value()).longValue()) != 0;
    }
}
