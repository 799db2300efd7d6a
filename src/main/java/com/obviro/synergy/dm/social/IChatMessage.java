package com.obviro.synergy.dm.social;

import java.util.Date;

import com.obviro.synergy.dm.social.dto.ConferenceAsset;
import com.obviro.synergy.dm.social.dto.EntityAsset;

/**
 * A chat message between two users, which may carry a shared asset.
 */
public interface IChatMessage {

    /**
     * The kinds of asset a message can share.
     */
    enum AssetType {
        NONE,
        ENTITY,
        CONFERENCE
    }

    long getToUserId();

    String getContent();

    Date getCreated();

    boolean hasAsset();

    /**
     * @return the shared asset, or null
     */
    Object getAsset();

    /**
     * @return the kind of the shared asset: ENTITY for an {@link EntityAsset}, CONFERENCE for a
     *         {@link ConferenceAsset}, NONE for no or any other asset
     */
    default AssetType getAssetType() {
        // Read once so both checks below test the same object.
        Object asset = getAsset();
        if (asset instanceof EntityAsset) {
            return AssetType.ENTITY;
        }
        if (asset instanceof ConferenceAsset) {
            return AssetType.CONFERENCE;
        }
        // Null fails both instanceof checks, so a message without an asset ends here too. An asset
        // of any other class does as well.
        return AssetType.NONE;
    }
}
