package com.obviro.redcell.interfaces.common.coordinate.dto;

import java.io.Serializable;

/**
 * Where on the map an entity is: its latitude and longitude in degrees.
 */
public class CoordinateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;
    /**
     * Both values are 0.0 until set, so an unset location reads as the real point at latitude 0,
     * longitude 0.
     */
    private double latitude;
    private double longitude;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
