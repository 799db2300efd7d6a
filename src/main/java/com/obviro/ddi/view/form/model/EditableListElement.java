package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.validation.IElementValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of values the user adds to and removes from. E is the type of the list's entries, V the
 * list value, R the rule each entry is checked by; each entry is shown as an input of
 * {@link #getRenderModeType()}.
 */
public class EditableListElement<E, V extends Collection<?>, R extends IElementValidator>
        extends AbstractFormElement<EditableListElement<E, V, R>, V> {

    private static final long serialVersionUID = 1L;

    private ElementType renderModeType;
    private String entityType;
    private R validation;
    /**
     * Starts empty and is never replaced; getValidValues returns this same list, so changes a
     * caller makes to it show here.
     */
    private List<SelectionItem> validValues = new ArrayList<SelectionItem>();

    protected EditableListElement(String attribute, ElementType renderModeType) {
        // The value class is the raw Collection, because a generic V has no class object of its
        // own at run time.
        super(attribute, ElementType.EDITABLE_LIST, Collection.class);
        this.renderModeType = renderModeType;
    }

    public static <E, V extends Collection<?>, R extends IElementValidator> EditableListElement<E, V, R> create(
            String attribute, ElementType renderModeType) {
        return new EditableListElement<E, V, R>(attribute, renderModeType);
    }

    @Override
    public V getValue() {
        return super.getValue();
    }

    public ElementType getRenderModeType() {
        return renderModeType;
    }

    /**
     * @return the entity type the entries refer to, for lists of references
     */
    public String getEntityType() {
        return entityType;
    }

    public EditableListElement<E, V, R> entityType(String entityType) {
        this.entityType = entityType;
        return this;
    }

    public R getValidation() {
        return validation;
    }

    /**
     * Returns this so setup calls can be chained after create.
     */
    public EditableListElement<E, V, R> applyValidator(R validation) {
        this.validation = validation;
        return this;
    }

    /**
     * @return the values an entry may take; empty for free entries
     */
    public List<SelectionItem> getValidValues() {
        return validValues;
    }

    public EditableListElement<E, V, R> addValidValues(List<SelectionItem> values) {
        // Appends to any values added before. A null argument makes addAll throw
        // NullPointerException.
        validValues.addAll(values);
        return this;
    }
}
