package com.obviro.synergy.dm.social.dto;

import java.io.Serializable;

/**
 * A conference room shared in a chat message, as an invitation to join it.
 */
public class ConferenceAsset implements Serializable {
    private static final long serialVersionUID = 1L;

    private long roomId;
    private String name;

    /**
     * The fields are set only here. A plain new instance has room 0 and a null name.
     */
    public static ConferenceAsset create(long roomId, String name) {
        ConferenceAsset asset = new ConferenceAsset();
        asset.roomId = roomId;
        asset.name = name;
        return asset;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }
}
