/*
 * Edits a single-value filter criterion as a 20-column text field: getComponent preloads the field
 * from an existing FilterValueCriteria, and getValue reads the retained input back as text, or
 * null when nothing was entered.
 */
package com.obviro.netview.ui.component.rc.filter.support;

import com.obviro.netview.ui.builder.Component;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.InputTextBuilder;

import javax.faces.component.UIComponent;

public class StringPanel extends AbstractSupportPanel {

    static final String INPUT_1_ID = "fString1";

    InputTextBuilder input;

    public StringPanel(int uniqueIndex) {
        super(uniqueIndex);

        initInput();
    }

    @SuppressWarnings("unchecked")
    public <T extends FilterCriteriaBase> T getValue() {
        // String.valueOf turns any non-string input value into its text form; an empty or missing
        // input gives a criterion with a null value.
        String value = (input != null && input.getRetainedInput() != null && input.getRetainedInput().getValue() != null) ? (String.valueOf(input.getRetainedInput()
                .getValue())) : null;
        return (T) new FilterValueCriteria(attr, oper, value);
    }

    /**
     * Always returns null, so no validation message is produced.
     */
    public String validate() {
        // TODO place validation code here, probably in superclass ?
        return null;
    }

    public UIComponent getComponent() {
        if (criteriaValue != null && criteriaValue instanceof FilterValueCriteria) {
            FilterValueCriteria<?> fv = (FilterValueCriteria<?>) criteriaValue;
            // A criterion whose value is null leaves the field's existing content in place.
            if (fv.getValue() != null) {
                input.value(String.valueOf(fv.getValue()));
            }
        }
        return input.build();
    }

    public void initInput() {
        // Retained so getValue can read the submitted input later.
        input = Component.inputText(createUniqueID(INPUT_1_ID)).retain().size(20).style().width(119).end();
    }

}
