package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.ICollectionValueType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of values of one element type; its value is the list itself.
 */
public class ListAttribute extends Attribute implements IListAttribute, ICollectionValueType<Serializable, List<Serializable>> {

    private static final long serialVersionUID = 1L;

    private DataType elementType;
    /**
     * Describes each element; null when there is none, which hasTemplate() reports.
     */
    private IAttribute template;

    public ListAttribute() {
        // The data type is SET; the element type stays null until setElementType is called.
        setType(DataType.SET);
    }

    public ListAttribute(String name, DataType elementType) {
        super(name, DataType.SET);
        this.elementType = elementType;
    }

    @Override
    public DataType getElementType() {
        return elementType;
    }

    public void setElementType(DataType elementType) {
        this.elementType = elementType;
    }

    @Override
    public IAttribute getTemplate() {
        return template;
    }

    public void setTemplate(IAttribute template) {
        this.template = template;
    }

    @Override
    public boolean hasTemplate() {
        return template != null;
    }

    /**
     * The list that is this attribute's value, or null when there is none.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Serializable> getCollection() {
        return (List<Serializable>) getValue();
    }

    /**
     * Takes over the elements of the given list (null clears the value).
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setCollection(List collection) {
        // A copy is stored, so later changes to the caller's list don't reach the attribute. An
        // ArrayList always passes the List check in setValue.
        setValue(collection != null ? new ArrayList<Serializable>(collection) : null);
    }

    /**
     * The elements, as a list of the element class the caller expects; an empty list when there is
     * no value.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getValueAsList() {
        List<Serializable> l = getCollection();
        // The cast is unchecked: an element of another class fails only when it is read as T. The
        // empty list is immutable, so a caller can't add to it to give the attribute a value.
        return l != null ? (List<T>) l : Collections.<T>emptyList();
    }

    @Override
    public void setValue(Serializable value) {
        // Null is allowed and clears the value; anything other than a List throws
        // IllegalArgumentException.
        if (value != null && !(value instanceof List)) {
            throw new IllegalArgumentException("A list attribute's value is a list: " + value);
        }
        super.setValue(value);
    }

    @Override
    public Class<?> getValueClass() {
        return List.class;
    }

    @Override
    public boolean hasValue() {
        List<Serializable> l = getCollection();
        // An empty list counts as no value, just as null does.
        return l != null && !l.isEmpty();
    }
}
