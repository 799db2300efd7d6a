package com.obviro.broadscope.pmi.monitor.qos;

import java.io.Serializable;
import java.util.List;

/**
 * A QoS service policy attached to an interface in one direction (1 input, 2 output) and its
 * objects.
 */
public class QOSServicePolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Starts at 0, which is neither input (1) nor output (2), until it is set.
     */
    private int direction;
    private List<QOSObject> objects;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public List<QOSObject> getObjects() {
        return objects;
    }

    public void setObjects(List<QOSObject> objects) {
        this.objects = objects;
    }
}
