package com.obviro.broadscope.pmi.monitor.qos;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An object of a QoS service policy on an interface (a class map, a match statement, a queue, ...),
 * with its configuration attributes, its child objects and, when it is monitored, its monitor.
 */
public class QOSObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Starts at 0, which matches no QOSType constant, until it is set.
     */
    private int objectType;
    private int policyIndex;
    private int objectIndex;
    /**
     * Kept apart from monitorOID, and nothing here ties the two, so callers must keep them
     * consistent.
     */
    private boolean monitored;
    private String monitorOID;
    private Map<String, Object> attributes;
    /**
     * Objects nest into a tree, and default serialization walks it recursively. Each level adds
     * stack depth, and every attribute value must be serializable.
     */
    private List<QOSObject> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the type number, see {@link QOSType#getTypeValue()}
     */
    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getPolicyIndex() {
        return policyIndex;
    }

    public void setPolicyIndex(int policyIndex) {
        this.policyIndex = policyIndex;
    }

    public int getObjectIndex() {
        return objectIndex;
    }

    public void setObjectIndex(int objectIndex) {
        this.objectIndex = objectIndex;
    }

    public boolean isMonitored() {
        return monitored;
    }

    public void setMonitored(boolean monitored) {
        this.monitored = monitored;
    }

    public String getMonitorOID() {
        return monitorOID;
    }

    public void setMonitorOID(String monitorOID) {
        this.monitorOID = monitorOID;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public List<QOSObject> getChildren() {
        return children;
    }

    public void setChildren(List<QOSObject> children) {
        this.children = children;
    }
}
