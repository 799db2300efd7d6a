package com.obviro.transport.attributes;

/**
 * The common flags of an editable attribute ({@link IAttribute#isPropertySet}).
 */
public enum AttributeProp implements IAttributeProperty {
    /**
     * Each flag must be a distinct bit so several fit in one mask. A new flag takes the next free
     * bit, 0x100.
     */
    REQUIRED(0x01L),
    READ_ONLY(0x02L),
    HIDDEN(0x04L),
    PENDING(0x08L),
    LOCKED(0x10L),
    LOCK_INHERITED(0x20L),
    MODIFIED(0x40L),
    AFFECTS_EDITS(0x80L);

    private final long value;

    AttributeProp(long value) {
        this.value = value;
    }

    @Override
    public Long value() {
        return value;
    }
}
