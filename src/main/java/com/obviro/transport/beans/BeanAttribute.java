package com.obviro.transport.beans;

import com.obviro.transport.attributes.DataType;

import java.io.Serializable;
import java.util.Date;

/**
 * One attribute value of an entity, held both as text ({@link #getValue()}) and as a value of
 * the attribute's type ({@link #getTypedValue()}); setting either form sets the other.
 */
public class BeanAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Defaults to the STRING code until a type is set.
     */
    private int type = DataType.STRING.value();
    private String value;
    private Comparable<?> typedValue;

    public BeanAttribute() {
    }

    public BeanAttribute(String name, DataType type, Comparable<?> typedValue) {
        this.name = name;
        // A null type falls back to STRING.
        this.type = type != null ? type.value() : DataType.STRING.value();
        setTypedValue(typedValue);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataType getType() {
        return DataType.fromValue(type);
    }

    /**
     * Sets the type by its code ({@link DataType#value()}).
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * The value as text; dates in the form of {@link BeanDateAttribute}.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value from text; the typed value is the text read as the attribute's type, or the
     * text itself when it can't be read so.
     */
    public void setValue(String value) {
        this.value = value;
        // The text is read as the current type, so set the type before the value; changing the
        // type afterwards doesn't convert it again.
        this.typedValue = toTyped(getType(), value);
    }

    public Comparable<?> getTypedValue() {
        return typedValue;
    }

    /**
     * Whether the attribute holds a value (a graphic column shows nothing for one without).
     */
    public boolean isValueSet() {
        return value != null;
    }

    public void setTypedValue(Comparable<?> typedValue) {
        this.typedValue = typedValue;
        // The text is derived from the typed value; a Date is written with the BeanDateAttribute
        // form for the type.
        this.value = toText(getType(), typedValue);
    }

    static Comparable<?> toTyped(DataType type, String text) {
        if (text == null || type == null) {
            // Null text stays null; without a type, the text itself is the typed value.
            return text;
        }
        try {
            if (type == DataType.DATE || type == DataType.DATETIME) {
                Date d = BeanDateAttribute.parse(type, text);
                // A date that can't be read keeps the text, so the typed value may be a String.
                return d != null ? d : text;
            }
            Serializable v = type.convert(text);
            // A result that isn't Comparable also keeps the text. Only IllegalArgumentException is
            // caught, NumberFormatException included; other exceptions pass to the caller.
            return v instanceof Comparable ? (Comparable<?>) v : text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    static String toText(DataType type, Object typedValue) {
        if (typedValue == null) {
            return null;
        }
        if (typedValue instanceof Date) {
            // Any Date is written as a date, even under a non-date type; every type but DATE gets
            // the date-time form.
            return BeanDateAttribute.format(type, (Date) typedValue);
        }
        return typedValue.toString();
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
