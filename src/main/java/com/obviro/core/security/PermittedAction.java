package com.obviro.core.security;

/**
 * An action a user or role may be permitted on a container; each action is one bit of a
 * permission mask.
 */
public enum PermittedAction {
    /**
     * Each mask is a distinct power of two, so actions can be ORed into one mask.
     */
    READ(1),
    WRITE(2),
    EXECUTE(4),
    ADD(8),
    DELETE(16);

    private final int mask;

    private PermittedAction(int mask) {
        this.mask = mask;
    }

    /**
     * @return the bit of this action in a permission mask
     */
    public int mask() {
        return mask;
    }
}
