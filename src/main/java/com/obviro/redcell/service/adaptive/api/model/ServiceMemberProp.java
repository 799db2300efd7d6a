package com.obviro.redcell.service.adaptive.api.model;

import com.obviro.common.pattern.IValueEnum;

/**
 * Flags of a membership, each a bit of its properties: whether the user may not create new members
 * or add existing services, and whether the members may be reordered.
 */
public enum ServiceMemberProp implements IValueEnum<Long> {

    NO_USER_CREATE(1L << 0),
    NO_USER_ADD(1L << 1),
    ALLOW_REORDER(1L << 2);

    /**
     * One bit each, as held in ServiceMembershipNode.properties: 5 means NO_USER_CREATE and
     * ALLOW_REORDER.
     */
    private final long bit;

    ServiceMemberProp(long bit) {
        this.bit = bit;
    }

    @Override
    public Long value() {
        return bit;
    }
}
