package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;

import java.util.List;

/**
 * A list of values of one element type; the template describes one element.
 */
public interface IListAttribute extends IAttribute {

    DataType getElementType();

    /**
     * Describes one element, so its name, type and flags apply to each entry rather than to the
     * list.
     */
    IAttribute getTemplate();

    boolean hasTemplate();

    /**
     * Replaces the elements of the list.
     */
    void setCollection(List<?> collection);
}
