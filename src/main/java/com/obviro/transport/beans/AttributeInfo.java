package com.obviro.transport.beans;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.property.AttributeProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * The description of one attribute of an entity type: its name, display name, data type (as the
 * type code), flags, valid values (display name by code) and constraints.
 */
public class AttributeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The attribute's name; getName() gives the display name.
     */
    private String attrName;
    private String name;
    private String description;
    /**
     * Kept as the type code; getDataType() maps it back with DataType.fromValue.
     */
    private int type;
    /**
     * Bit flags, tested one at a time by isPropertySet.
     */
    private int properties;
    private Map<String, String> validValues;
    private AttributeConstraints constraints;

    public AttributeInfo() {
    }

    public AttributeInfo(String attrName) {
        this.attrName = attrName;
    }

    /**
     * An attribute known by its name only, as used in criteria built in code.
     */
    public static AttributeInfo of(String attrName) {
        return new AttributeInfo(attrName);
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    /**
     * The display name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The data type code ({@link DataType#value()}).
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType(DataType type) {
        // A null type throws NullPointerException.
        this.type = type.value();
    }

    public DataType getDataType() {
        return DataType.fromValue(type);
    }

    public int getProperties() {
        return properties;
    }

    public void setProperties(int properties) {
        this.properties = properties;
    }

    public boolean isPropertySet(AttributeProperty property) {
        return property.isWithin(properties);
    }

    public Map<String, String> getValidValues() {
        // May be null; getCombinedValidValues gives a map that is never null.
        return validValues;
    }

    /**
     * The valid values, never null: empty when there are none.
     */
    public Map<String, String> getCombinedValidValues() {
        // The empty map is immutable, so values can't be added through it.
        return validValues != null ? validValues : Collections.<String, String>emptyMap();
    }

    public void setValidValues(Map<String, String> validValues) {
        this.validValues = validValues;
    }

    public AttributeConstraints getConstraints() {
        return constraints;
    }

    public void setConstraints(AttributeConstraints constraints) {
        this.constraints = constraints;
    }

    @Override
    public String toString() {
        // The name alone, so lists and logs show just the attribute name.
        return attrName;
    }
}
