package com.obviro.ddi.view.form;

import com.obviro.ddi.view.form.model.AbstractFormElement;
import com.obviro.ddi.view.form.model.CheckboxElement;
import com.obviro.ddi.view.form.model.IPAddressElement;
import com.obviro.ddi.view.form.model.SelectionElement;
import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.ddi.view.form.model.TextElements;

import java.util.ArrayList;
import java.util.List;

/**
 * A form: a title and its elements in the order they are shown, laid out in columns of at most
 * {@link #getMaxAttributesPerColumn()} elements (0 for a single column).
 */
public class FormPresentation extends AbstractPresentation<FormPresentation> {

    private static final long serialVersionUID = 1L;

    private String formTitle;
    private int maxAttributesPerColumn;
    /**
     * Starts empty. Order of adding is the order shown, and two elements may carry the same
     * attribute.
     */
    private List<AbstractFormElement<?, ?>> elements = new ArrayList<AbstractFormElement<?, ?>>();

    public FormPresentation() {
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public int getMaxAttributesPerColumn() {
        return maxAttributesPerColumn;
    }

    public void setMaxAttributesPerColumn(int maxAttributesPerColumn) {
        this.maxAttributesPerColumn = maxAttributesPerColumn;
    }

    /**
     * The live list, so changes made through it change the form.
     */
    public List<AbstractFormElement<?, ?>> getElements() {
        return elements;
    }

    public boolean hasElements() {
        return !elements.isEmpty();
    }

    public void addElement(AbstractFormElement<?, ?> element) {
        elements.add(element);
    }

    /**
     * @return the first element for the attribute, or null when the form has none
     */
    public AbstractFormElement<?, ?> getAttribute(String attribute) {
        for (AbstractFormElement<?, ?> element : elements) {
            // Elements without an attribute are skipped. With duplicates the first added wins,
            // e.g. of two "port" elements the earlier is returned.
            if (element.getAttribute() != null && element.getAttribute().equals(attribute)) {
                return element;
            }
        }
        return null;
    }

    public boolean hasAttribute(String attribute) {
        // An element whose value is null still counts as present.
        return getAttribute(attribute) != null;
    }

    /**
     * The value the form holds for the attribute: for a selection the value of the chosen item
     * (not its index), for any other element its value; null when the form has no such attribute
     * or nothing is chosen.
     */
    public Object getValueFor(String attribute) {
        AbstractFormElement<?, ?> element = getAttribute(attribute);
        if (element == null) {
            return null;
        }
        // Checked before the general case, so a selection yields the chosen item's value.
        if (element instanceof SelectionElement) {
            SelectionItem item = ((SelectionElement) element).getSelectedItem();
            // A missing attribute also gives null, so null alone does not tell the two apart;
            // hasAttribute does.
            return item == null ? null : item.getValue();
        }
        return element.getValue();
    }

    /**
     * Starts a new element at the end of the form.
     */
    public ElementFactory add() {
        // A new factory per call. It is an inner class, so it appends to this form, and elements
        // follow the order of the calls.
        return new ElementFactory();
    }

    /**
     * Makes elements and adds them to the form, each returned for its settings to be chained.
     */
    public class ElementFactory {

        /**
         * Added before any chained settings, so later label or value calls change an element that
         * is already in the form.
         */
        private <E extends AbstractFormElement<?, ?>> E added(E element) {
            addElement(element);
            return element;
        }

        public TextElements.Text text(String attribute) {
            return added(TextElements.text(attribute));
        }

        /**
         * The type is the class of number the element edits, e.g. Integer.class.
         */
        public <N extends Number> TextElements.Numeric<N> numeric(String attribute, Class<N> type) {
            return added(TextElements.numeric(attribute, type));
        }

        public CheckboxElement checkbox(String attribute) {
            return added(CheckboxElement.create(attribute));
        }

        public SelectionElement selection(String attribute) {
            return added(SelectionElement.create(attribute));
        }

        public IPAddressElement ipAddress(String attribute) {
            return added(IPAddressElement.create(attribute));
        }
    }
}
