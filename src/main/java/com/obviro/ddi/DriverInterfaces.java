package com.obviro.ddi;

import com.obviro.common.pattern.BitFlags;
import com.obviro.common.pattern.IValueEnum;

/**
 * Interfaces a device driver may offer. Each is a bit of the driver's capability mask and has the
 * permission that guards it, as "name#action".
 */
public enum DriverInterfaces implements IValueEnum<Long> {

    /**
     * Bits must stay distinct powers of two; a constant is stored and resolved by its bit, so
     * changing one changes what existing masks mean.
     */
    CONTROL_SHUTDOWN(1L << 0, "RCCore:DeviceShutdown#execute"),
    CONTROL_RESET(1L << 1, "RCCore:DeviceReset#execute"),
    CONTROL_REBOOT(1L << 2, "RCCore:DeviceReboot#execute");

    private final long bit;
    private final String permission;

    DriverInterfaces(long bit, String permission) {
        this.bit = bit;
        this.permission = permission;
    }

    /**
     * Boxed as a Long, so resolving needs a Long key: an Integer 1 finds nothing.
     */
    @Override
    public Long value() {
        return bit;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * @return whether the capability mask holds this interface; false for no mask
     */
    public boolean isSupported(Long capabilityMask) {
        return BitFlags.isSet(capabilityMask, this);
    }
}
