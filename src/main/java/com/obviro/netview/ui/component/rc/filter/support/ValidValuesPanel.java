/*
 * Edits a single-value filter criterion by choosing one of the attribute's valid values from a
 * sorted combo. Both setCurrent and getComponent call refreshSelection, which creates the combo on
 * first use, reloads its items from the attribute and preselects the current criteria value.
 * getValue reads the retained selection back and turns DOMAIN values into Long.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.filter.function.CodedValuesFunction;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.ComboSelectBuilder;

import java.util.ArrayList;
import java.util.Map.Entry;

import javax.faces.component.UIComponent;

/**
 * Manage the selection of valid values for an criteria attribute
 */
public class ValidValuesPanel extends AbstractSupportPanel {
    static final String SELECT_ID = "vvSelection";
    /**
     * Shared by all instances and passed to the combo with each valid-value entry to produce its
     * items.
     */
    static CodedValuesFunction cvFunction = new CodedValuesFunction();
    ComboSelectBuilder vvSelection;

    String value;

    public ValidValuesPanel(int uniqueIndex) {
        super(uniqueIndex);
    }

    /**
     * The selection is refreshed after the superclass stores the attribute, operator and criteria
     * so that the combo matches them.
     */
    @Override
    public void setCurrent(AttributeInfo attr, FilterOperator oper, FilterCriteriaBase criteriaValue) {

        super.setCurrent(attr, oper, criteriaValue);
        refreshSelection();
    }

    @Override
    public String validate() {
        // no validation needed
        return null;
    }

    @Override
    public UIComponent getComponent() {
        refreshSelection();
        return vvSelection.build();
    }

    /**
     * The combo is created only once per panel, but its items and selected value are reloaded on
     * every call.
     */
    private void refreshSelection() {
        if (vvSelection == null) {
            // This should only be created within the specific tree it is being used in otherwise the UID will be the same!
            vvSelection = Component.comboSelection(createUniqueID(SELECT_ID)).partialSubmit(true).autoSort().style().width(126).end().retain();
        }
        // With no attribute set, the combo is left as it was.
        if (attr != null) {
            vvSelection.items(new ArrayList<Entry<String, String>>(attr.getValidValues().entrySet()), cvFunction).build();
            if (criteriaValue != null && criteriaValue instanceof FilterValueCriteria) {
                // The criterion value is matched as text, so Long 3 selects the item keyed "3".
                vvSelection.value(String.valueOf(((FilterValueCriteria<?>) criteriaValue).getValue()));
            }
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns null when nothing is selected; otherwise DOMAIN selections are parsed to Long (for
     * example "7" gives 7L) and all other types stay strings.
     */
    @SuppressWarnings("unchecked")
    public <T extends FilterCriteriaBase> T getValue() {
        if (vvSelection.getRetainedInput().getValue() != null) {
            if (attr.getDataType() == DataType.DOMAIN) {
                return (T) new FilterValueCriteria(attr, oper, Long.valueOf(vvSelection.getRetainedInput().getValue() + ""));
            } else {
                return (T) new FilterValueCriteria(attr, oper, String.valueOf(vvSelection.getRetainedInput().getValue()));
            }
        }
        return null;
    }

}
