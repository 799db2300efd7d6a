package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.ElementType;

import java.io.Serializable;

/**
 * One field of a form: the attribute it stands for, how it is shown, and its value. T is the
 * element's own type, which the chained setters return; V is the type of its value.
 */
public abstract class AbstractFormElement<T extends AbstractFormElement<T, V>, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String attribute;
    private ElementType type;
    private Class<?> valueClassType;
    private String label;
    private String hint;
    private String tooltip;
    private boolean required;
    private boolean readonly;
    /**
     * valueClassType is not checked against V; a subclass passes the class that matches its V, as
     * CheckboxElement passes Boolean.
     */
    private V value;
    /**
     * Whatever the maker of the form keeps with the element to map its value back.
     */
    private Object viewData;

    /**
     * Attribute, type and value class are set only here; they have no setters.
     */
    protected AbstractFormElement(String attribute, ElementType type, Class<?> valueClassType) {
        this.attribute = attribute;
        this.type = type;
        this.valueClassType = valueClassType;
    }

    /**
     * The cast holds only while each subclass names itself as T, as CheckboxElement does;
     * otherwise callers of the chained setters get a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public String getAttribute() {
        return attribute;
    }

    public ElementType getType() {
        return type;
    }

    /**
     * @return the class of the value the input edits
     */
    public Class<?> getValueClassType() {
        return valueClassType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The chained setters return self(), so calls go on with the subclass type, e.g.
     * checkbox("x").label("X").value(true).
     */
    public T label(String label) {
        setLabel(label);
        return self();
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public T tooltip(String tooltip) {
        setTooltip(tooltip);
        return self();
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public T required(boolean required) {
        setRequired(required);
        return self();
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public T value(V value) {
        setValue(value);
        return self();
    }

    public Object getViewData() {
        return viewData;
    }

    public void setViewData(Object viewData) {
        this.viewData = viewData;
    }

    /**
     * An element that is carried with the form but not shown.
     */
    public static class EmptyElement extends AbstractFormElement<EmptyElement, Object> {

        private static final long serialVersionUID = 1L;

        protected EmptyElement(String attribute) {
            // HIDDEN, with Object as the value class, so a value of any type can be carried.
            super(attribute, ElementType.HIDDEN, Object.class);
        }

        /**
         * A new element on every call.
         */
        public static EmptyElement get(String attribute) {
            return new EmptyElement(attribute);
        }
    }
}
