package com.obviro.transport.beans;

import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.ICollectionValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list value of an attribute (e-mail addresses, names, ...). It is a list itself, and
 * comparable so that it can stand where single values stand; lists compare element by element.
 */
public class AttributeListValue extends ArrayList<Comparable<?>>
        implements ICollectionValueType<Comparable<?>, List<Comparable<?>>>, Comparable<AttributeListValue> {

    private static final long serialVersionUID = 1L;

    /** The type of the elements (STRING for e-mail addresses, match texts, ...). */
    private DataType type;

    public AttributeListValue() {
    }

    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
    }

    @Override
    public List<Comparable<?>> getCollection() {
        // The list itself, not a copy: changes made through it change this value.
        return this;
    }

    @Override
    public void setCollection(List<Comparable<?>> collection) {
        // Passing this list itself would clear it before the copy and lose every element, hence
        // the check. Null leaves the list empty.
        if (collection != this) {
            clear();
            if (collection != null) {
                addAll(collection);
            }
        }
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int compareTo(AttributeListValue o) {
        Iterator<Comparable<?>> a = iterator();
        Iterator<Comparable<?>> b = o.iterator();
        while (a.hasNext() && b.hasNext()) {
            Comparable x = a.next();
            Comparable y = b.next();
            int c;
            if (x == null || y == null) {
                // Null sorts before any value.
                c = x == null ? (y == null ? 0 : -1) : 1;
            } else if (x.getClass() == y.getClass()) {
                c = x.compareTo(y);
            } else {
                c = x.toString().compareTo(y.toString());
            }
            if (c != 0) {
                return c;
            }
        }
        // When one list is a prefix of the other, the shorter one sorts first: [a] before [a, b].
        return a.hasNext() ? 1 : (b.hasNext() ? -1 : 0);
    }
}
