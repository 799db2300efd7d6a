package com.obviro.transport.beans;

import com.obviro.transport.attributes.DataType;

/**
 * An attribute shown as an image: its value is a state and its icon the key of the image for
 * that state.
 */
public class BeanGraphicAttribute extends BeanAttribute {

    private static final long serialVersionUID = 1L;

    private String icon;

    public BeanGraphicAttribute() {
        setType(DataType.GRAPHIC.value());
    }

    public BeanGraphicAttribute(String name, String value, String icon) {
        // The GRAPHIC type is set first so that setValue reads the text as that type.
        this();
        setName(name);
        setValue(value);
        // The icon is kept as given; it is never derived from the state.
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The key of the text for the state: the state itself.
     */
    public String getText() {
        return getValue();
    }
}
