package com.obviro.nvsi.devicedriver;

/**
 * What device drivers can show of a device (e.g. the output of show commands).
 */
public interface IShowDataService
{
    /**
     * The kinds of data the driver of the given owner offers for the device.
     */
    ShowParams getSupportTypes(String owner, String oid);

    /**
     * The data of one kind for the device.
     */
    ShowParams getData(String owner, String oid, String typeId);
}
