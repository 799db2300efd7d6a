/*
 * Builds a form layout from a FormPresentation meta-model. createBuilder walks the elements,
 * places each non-hidden one into columns, and asks getInput for an input builder. getInput picks
 * the builder from the element's type and read-only flag, and binds its value by EL to the element
 * at the same list index under the model expression. Validators come from each element's
 * validation settings, and multi-selections are handed to SelectMultiController. The id prefix is
 * held on the instance during createBuilder and read by id(), so one instance builds one form at a
 * time.
 */
package com.obviro.netview.app.ddi;

import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.model.AbstractFormElement;
import com.obviro.ddi.view.form.model.EditableListElement;
import com.obviro.ddi.view.form.model.IPAddressElement;
import com.obviro.ddi.view.form.model.SelectionElement;
import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.ddi.view.form.model.SelectionMultiElement;
import com.obviro.ddi.view.form.model.TextElements;
import com.obviro.netview.app.ddi.support.SelectMultiController;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.form.FormFacade;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.IFunction;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputReadOnlyBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.composite.EditableList;
import com.obviro.web.component.functions.SIFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.NumberValidator;
import com.obviro.web.component.validator.RegExpTypes;
import com.obviro.web.component.validator.RegExpValidator;
import com.google.common.collect.Lists;

import java.util.Date;

import javax.faces.model.SelectItem;
import javax.faces.validator.Validator;

public class FormPresentationFacade implements FormFacade<FormPresentation> {

    /**
     * Set by each createBuilder call and appended to every component id; a nested or concurrent
     * build on the same instance would overwrite it.
     */
    String idPrefix;

    /**
     * Joins the labels with ", ", so labels A, B, C give "A, B, C"; a null or empty array gives
     * "".
     */
    private static IFunction<SelectionItem[], String> SELECT_TO_STRING = new IFunction<SelectionItem[], String>() {

        @Override
        public String apply(SelectionItem[] items) {

            if (items == null) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.length; i++) {
                if (i == 0) {
                    sb.append(items[i].getLabel());
                } else {
                    sb.append(", " + items[i].getLabel());
                }

            }
            return sb.toString();
        }
    };

    @Override
    public FormLayoutBuilder createBuilder(FormPresentation metaModel, String modelEL) {
        // An empty prefix leaves every component id equal to its bare attribute name.
        return createBuilder(metaModel, modelEL, "");
    }

    @Override
    public FormLayoutBuilder createBuilder(FormPresentation metaModel, String modelEL, String idPrefix) {

        FormLayoutBuilder form = Component.formLayout().hideHints(true).highlight().title(metaModel.getFormTitle());

        this.idPrefix = idPrefix;

        if (metaModel.hasElements()) {

            // Counts every element, hidden ones included, because it is the element's position in
            // the list that getELValue binds to.
            int idx = 0;

            FormLayoutBuilder.FormColumnBuilder col = form.column();

            for (AbstractFormElement<?, ?> element : metaModel.getElements()) {
                if (element.getType() != ElementType.HIDDEN) {

                    // The idx > 0 test keeps the first column from being empty, and a maximum of
                    // zero or less keeps all fields in one column. With a maximum of 4, new
                    // columns start at idx 4 and 8. Hidden elements still count, so if element 4
                    // is hidden no break happens at 4, and element 5 stays in the first column.
                    if (idx > 0 && metaModel.getMaxAttributesPerColumn() > 0
                            && idx % metaModel.getMaxAttributesPerColumn() == 0) {

                        // At each break the current column is closed at 50% width and a new 50%
                        // column is opened. A form with no break never sets a width on its single
                        // column.
                        form.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS);
                        form.hideHints(true);
                        col.widthPercent(50);
                        col.end();
                        col = form.column().widthPercent(50);
                    }

                    col.addField(element.getLabel(), element.getHint(), element.getTooltip(),
                            getInput(idx, modelEL, element));
                }
                // Incremented outside the hidden check so idx keeps matching the list position.
                idx++;
            }

            // Closes the last open column, which the loop itself never ends.
            col.end();
        }

        return form;
    }

    /**
     * Read-only elements become fixed displays; editable ones get a typed input. Any type without
     * its own case must be a TextElements.Text, or the cast in the default branch throws
     * ClassCastException.
     */
    private AbstractInputBuilder<?> getInput(int index, String modelEL, AbstractFormElement<?, ?> element) {

        if (element.isReadonly()) {
            switch (element.getType()) {
                case CHECKBOX:
                    return InputReadOnlyBuilder.create(id(element.getAttribute()), InputReadOnlyBuilder.Type.CHECKBOX).ve("value",
                            getELValue(index, modelEL), Boolean.class);
                case SELECTION: {
                    SelectionElement se = (SelectionElement) element;
                    // Shows the selected item's label as fixed text, or "" when nothing is
                    // selected; it has no EL binding, so it does not follow later model changes.
                    return InputReadOnlyBuilder.create(id(element.getAttribute()), InputReadOnlyBuilder.Type.TEXT).value(
                            se.getSelectedItem() == null ? "" : se.getSelectedItem().getLabel());
                }
                case SELECTION_MULTI: {
                    SelectionMultiElement sm = (SelectionMultiElement) element;
                    // Uses the element's current value at build time, joined by SELECT_TO_STRING.
                    return InputReadOnlyBuilder.create(id(element.getAttribute()), InputReadOnlyBuilder.Type.TEXT).value(
                            SELECT_TO_STRING.apply(sm.getValue()));
                }
                default:
                    return InputReadOnlyBuilder.create(id(element.getAttribute()), InputReadOnlyBuilder.Type.TEXT).ve("value",
                            getELValue(index, modelEL), element.getValueClassType());

            }
        }

        switch (element.getType()) {
            case CHECKBOX:
                return Component.checkbox(id(element.getAttribute())).ve("value", getELValue(index, modelEL),
                        Boolean.class);
            case SELECTION:
                // Item values come from SelectFunction, and the selected value is bound as an
                // Integer.
                return Component.comboSelection(id(element.getAttribute()))
                        .addItems(Functions.foreach(((SelectionElement) element).getItems(), SelectFunction.create()))
                        .autoSort()
                        .partialSubmit(true)
                        .immediate(true)
                        .converter(BuilderUtil.getConverter(element.getValueClassType())).ve("value",
                                getELValue(index, modelEL), Integer.class);

            case SELECTION_MULTI: {
                SelectionMultiElement sm = (SelectionMultiElement) element;
                // Both branches return through SelectMultiController, which binds the selection
                // instead of a direct EL value.
                if (sm.getMode() == SelectionMultiElement.Mode.DUAL_LIST) {
                    return SelectMultiController.get(sm).updateEL(
                            Component.dualList(id(sm.getAttribute()))
                            .itemsAvailable(Lists.newArrayList(sm.getItems()), SelectFunction.create())
                            .showTitles(false).boxWidth(100).maxItems(6));
                } else {

                    return SelectMultiController.get(sm).updateEL(Component.selectMany(id(element.getAttribute()))
                            .addItems(Functions.foreach(sm.getItems(), SelectFunction.create())));
                }
            }
            case DATE:
                return Component.dateSelect(id(element.getAttribute())).ve("value", getELValue(index, modelEL),
                        Date.class);
            case RADIO:
                return Component.radioSelect(id(element.getAttribute()))
                        .addItems(Functions.foreach(((SelectionElement) element).getItems(), SelectFunction.create()))
                        .converter(BuilderUtil.getConverter(element.getValueClassType())).ve("value",
                                getELValue(index, modelEL), Integer.class);
            case IPADDRESS:
                // The subnet flag of the IPAddressElement is passed on to the IP address input.
                return Component.ipAddress(id(element.getAttribute()))
                        .isSubnet(((IPAddressElement) element).isSubnet())
                        .ve("value", getELValue(index, modelEL), String.class)
                        .required(element.isRequired());
            case TEXT_MULTI:
                return Component.textarea().id(id(element.getAttribute())).rows(3).ve("value",
                        getELValue(index, modelEL), String.class).required(element.isRequired());
            case TEXT_NUMERIC: {
                // Numeric input is filtered to digits, checked by the min/max validator, and
                // converted to the element's value class.
                return Component.inputText(id(element.getAttribute())).ve("value", getELValue(index, modelEL),
                        element.getValueClassType()).filterNumericOnly()
                        .validate(getValidator((TextElements.Numeric<?>) element))
                        .converter(BuilderUtil.getConverter(element.getValueClassType()))
                        .required(element.isRequired());
            }
            case EDITABLE_LIST: {
                EditableListElement<?, ?, ?> listEl = (EditableListElement<?, ?, ?>) element;
                // The list value is passed in directly as an AttributeListValue rather than bound
                // by EL. Partial submit is enabled only for required lists.
                return EditableList.EditableListBuilder.create(id(element.getAttribute())).entityType(listEl.getEntityType())
                        .dataType(listEl.getRenderModeType()).elementValidator(listEl.getValidation())
                        .compositeValue((AttributeListValue) listEl.getValue()).partialSubmit(listEl.isRequired())
                        .required(listEl.isRequired());
            }
            default: {
                // Also covers TEXT_PASSWORD, which masks the input. Max length stays null when no
                // validation is set.
                TextElements.Text e = (TextElements.Text) element;
                return Component
                        .inputText(id(element.getAttribute()))
                        .ve("value", getELValue(index, modelEL), element.getValueClassType())
                        .password(element.getType() == ElementType.TEXT_PASSWORD)
                        .validate(getValidator((TextElements.Text) element))
                        .partialSubmit(element.isRequired())
                        .maxLength(
                                e.isValidationSet() ? e.getValidation().getMaxLength() : null)
                                .required(element.isRequired());
            }
        }
    }

    /**
     * Appends the prefix, so attribute "name" with prefix "_t1" becomes "name_t1".
     */
    private String id(String attr) {
        return attr + idPrefix;
    }

    /**
     * Returns null when no validation is set and always for passwords. A common pattern is matched
     * to a RegExpTypes constant by enum name (valueOf throws if no such constant exists);
     * otherwise a custom regex is used if present.
     */
    private Validator getValidator(TextElements.Text element) {

        if (!element.isValidationSet()) {
            return null;
        }

        if (element.getType() != ElementType.TEXT_PASSWORD) {

            if (element.getValidation().isCommonPatternType()) {
                return new RegExpValidator(RegExpTypes.valueOf(element.getValidation().getPatternType().name()));
            } else if (element.getValidation().getRegexPattern() != null) {
                return new RegExpValidator(element.getValidation().getRegexPattern());
            }
        }
        return null;
    }

    private Validator getValidator(TextElements.Numeric<?> element) {

        if (element.getValidation() == null) {
            return null;
        }

        // The NumberValidator takes max first, then min. A min set without a max gives no
        // validator. Each bound goes through its string form into Long, so it must print as a
        // whole number; 10 becomes "10" and then 10L.
        if (element.getValidation().getMin() != null && element.getValidation().getMax() != null) {
            return new NumberValidator(Long.valueOf(element.getValidation().getMax() + ""),
                    Long.valueOf(element.getValidation().getMin() + ""));
        } else if (element.getValidation().getMax() != null) {
            return new NumberValidator(Long.valueOf(element.getValidation().getMax() + ""));
        }
        return null;
    }

    private String getELValue(int index, String modelEL) {
        // Builds the EL for the value of entry index of the elements list under modelEL, which is
        // why idx must count hidden elements too.
        return EL.listValue(EL.chain(modelEL, "elements"), index, "value");
    }

    /**
     * Turns each SelectionItem into a SelectItem with the item's label and the value from
     * nextIndex(). SelectMultiController reads selected values back as positions in the element's
     * item list. Callers use a fresh instance for each list.
     */
    public static class SelectFunction extends SIFunction<SelectionItem> {

        public static SelectFunction create() {
            return new SelectFunction();
        }

        @Override
        public SelectItem apply(SelectionItem from) {
            int idx = nextIndex();
            return new SelectItem(idx, from.getLabel());
        }
    }

}
