/*
 * Builds a popup form for editing the display properties of one report template attribute, and
 * hands the user's Apply or Cancel choice back to a caller-supplied action controller. The static
 * factory registers an instance under a fixed expression-language name, so each input's value
 * expression resolves to this object's getters and setters. Most fields bind directly into the
 * selected properties DTO. Font color, background color, sort type and group-by go through
 * accessors on this class that convert values or guard against nulls. The calculation-type choices
 * and their stored codes depend on whether the template is a trend template.
 */
package com.obviro.netview.app.report.editor;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.reports.api.ReportTemplateType;
import com.obviro.reports.api.model.SortType;
import com.obviro.reports.api.model.TemplateAttributePropertiesDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class TemplateAttributePropertiesEditPanel implements
        ICustomComponent<UIComponent>, IController {

    /**
     * Registry key and root name of every value expression built here, so all bindings and button
     * actions resolve against the instance registered under it.
     */
    private final static String CID = "taPropEditPnlz";
    private final static String MSG_CAT_PROPS = "template.editor.attribute.prop";
    private final static int POPUP_WIDTH = 800;
    private final static int POPUP_HEIGHT = 200;

    /**
     * DTO being edited; it stays null until setSelectedProps is called. The converting getters
     * fall back to defaults while it is null, but the color setters dereference it.
     */
    private TemplateAttributePropertiesDTO selectedProps;

    private IActionController<TemplateAttributePropertiesDTO> actionListener;
    private TemplateDTO template;
    private IMessages msg;
    private String attribName;
    /**
     * Bound to the calc-type combo's visible expression, so the aggregation choices appear only
     * when the attribute is numeric.
     */
    private boolean numericAttribute = false;

    public TemplateAttributePropertiesEditPanel(TemplateDTO template,
                                                IMessages msg) {
        this.msg = msg;
        this.template = template;
    }

    /**
     * Creates the panel, registers it under CID so expressions in the built components reach it,
     * then initializes the instance that the registry returned with the listener and attribute
     * data.
     */
    public static TemplateAttributePropertiesEditPanel create(
            IActionController<TemplateAttributePropertiesDTO> actionListener,
            TemplateDTO template, IMessages msg, String attribName, boolean numericAttribute) {
        TemplateAttributePropertiesEditPanel view = (TemplateAttributePropertiesEditPanel) ComponentRegistry.register(
                CID, new TemplateAttributePropertiesEditPanel(template, msg));
        view.initialize(actionListener, attribName, numericAttribute);
        return view;
    }

    /**
     * Only assigns fields; the catch prints any exception and does not rethrow it.
     */
    private void initialize(
            IActionController<TemplateAttributePropertiesDTO> actionListener, String attribName,
            boolean numericAttribute) {
        try {
            this.actionListener = actionListener;
            this.attribName = attribName;
            this.numericAttribute = numericAttribute;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UIComponent getComponent() {
        // Fixed 800 by 200 root panel holding the editor above the Apply and Cancel buttons; each
        // call builds a new component tree from the current bindings.
        PanelBuilder root = Component
                .panel()
                .size(POPUP_WIDTH, POPUP_HEIGHT)
                .add(getAttributePropEditor())
                .add(getButtonPanel());
        return root.build();
    }

    private UIComponent getAttributePropEditor() {
        // Header text shows attribName through this bean, followed by a two-column form whose
        // labels are localized with the MSG_CAT_PROPS category and each field id.
        PanelBuilder basicPre = Component
                .panel()
                .styleClass("clearfix")
                .style()
                .padding(5)
                .height(141)
                .end()
                .add(Component
                        .panel()
                        .styleCSS(" color : black; font-size : 120%; font-weight : bold; padding : 0px, 5px,0px, 5px")
                        .add(Component
                                .text()
                                .nospan()
                                .ve("value", getModelEL("attribName"),
                                        String.class)))
                .add(Component
                        .formLayout()
                        .id("rpttempPropSet")
                        .localization(msg, MSG_CAT_PROPS)
                        .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                        .hideHints(true)
                        .column()
                        .widthPercent(50)
                        .addField(
                                (AbstractInputBuilder<?>) Component
                                        .inputText("columnText")
                                        .ve("value", getSelectedEL("columnText"),
                                                String.class))
                        .addField(
                                (AbstractInputBuilder<?>) Component
                                        .comboSelection("horizontalAlign")
                                        .ve("value",
                                                getSelectedEL("horizontalAlign"),
                                                String.class)
                                        .addItem(
                                                "1",
                                                msg.get(MSG_CAT_PROPS
                                                        + ".horizontalAlign.center"))
                                        .addItem(
                                                "4",
                                                msg.get(MSG_CAT_PROPS
                                                        + ".horizontalAlign.left"))
                                        .addItem(
                                                "8",
                                                msg.get(MSG_CAT_PROPS
                                                        + ".horizontalAlign.right")))
                        .addField(
                                Component
                                        .spinner("columnWidth")
                                        .ve("value", getSelectedEL("columnWidth"),
                                                Integer.class).value(25)
                                        .stepFactor(1).min(5).max(500))
                        .addField(
                                (AbstractInputBuilder<?>) Component
                                        .comboSelection("sortPriority")
                                        .ve("value",
                                                getSelectedEL("sortPriority"),
                                                Integer.class)
                                        .addItem(999, msg.get(MSG_CAT_PROPS + ".sortPriority.default"))
                                        .addItem(1, "1")
                                        .addItem(2, "2")
                                        .addItem(3, "3")
                                        .addItem(4, "4")
                                        .addItem(5, "5")
                                        .addItem(6, "6")
                        )
                        .addField(
                                (AbstractInputBuilder<?>) Component.checkbox(
                                        "groupBy").ve("value",
                                        EL.get(CID, "groupBy"), Boolean.class))
                        .end().column().widthPercent(50)
                        .addField(
                                Component.spinner("fontSize").ve("value",
                                        getSelectedEL("fontSize"), Integer.class)
                                        .stepFactor(1).max(48).min(8))
                        .addField(
                                (AbstractInputBuilder<?>) Component
                                        .colorPicker("fontColor")
                                        .ve("value", EL.get(CID, "fontColor"),
                                                String.class))
                        .addField(
                                (AbstractInputBuilder<?>) Component
                                        .colorPicker("backGroundColor")
                                        .ve("value",
                                                EL.get(CID, "backGroundColor"),
                                                String.class)).addField(getCalcTypeCombo()).addField(
                                (AbstractInputBuilder<?>) Component.comboSelection("sortType")
                                        .ve("value", EL.get(CID, "sortType"), Integer.class)
                                        .addItem(0, msg.get(MSG_CAT_PROPS + ".sortType.ascending"))
                                        .addItem(1, msg.get(MSG_CAT_PROPS + ".sortType.desc")))
                        .end());
        // Fields for column text, alignment, width, sort priority, calc type and font size bind
        // through selectedProps. Group-by, both colors and sort type bind to this class's own
        // accessors instead, so their values are converted or null-checked on the way in and out.
        return basicPre.build();
    }

    /**
     * Expression for a property of this registered bean; getAttributeEL yields the same result
     * because getELName returns CID.
     */
    public String getModelEL(String property) {
        return EL.get(CID, property);
    }

    /**
     * Chains the property behind selectedProps, so getSelectedEL("columnText") addresses
     * columnText on the edited DTO rather than on this class.
     */
    public String getSelectedEL(String property) {
        String el = getModelEL(EL.chain("selectedProps", property));
        return el;
    }

    /**
     * Binds the Apply and Cancel buttons to applyAction and cancelAction by expression, so those
     * public method names must stay unchanged.
     */
    private UIComponent getButtonPanel() {
        return Component
                .buttonGroup()
                .addButton(ButtonType.APPLY, EL.get(CID, "applyAction"))
                .end()
                .addButton(ButtonType.CANCEL, EL.get(CID, "cancelAction"))
                .end().build();
    }

    @Override
    public String getELName() {
        return CID;
    }

    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    /**
     * Sends the edited DTO with UPDATE. Nothing happens without a listener, and any failure in the
     * listener is printed and swallowed.
     */
    public void applyAction(ActionEvent event) {
        try {
            if (actionListener != null) {
                actionListener.invokeAction(IActionController.ACTION.UPDATE,
                        selectedProps);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends the same DTO with CANCEL. Values already written into it by the bindings are not
     * reverted here.
     */
    public void cancelAction(ActionEvent event) {
        try {
            if (actionListener != null) {
                actionListener.invokeAction(IActionController.ACTION.CANCEL,
                        selectedProps);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public TemplateAttributePropertiesDTO getSelectedProps() {
        return selectedProps;
    }

    public void setSelectedProps(TemplateAttributePropertiesDTO selectedProps) {
        this.selectedProps = selectedProps;
    }

    /**
     * Codes differ by template type. A trend template stores average 1, high 2, low 3 and sum 4.
     * Any other type stores average 2, high 4, low 5, sum 1 and avg/max/min 10. Both offer 0 with
     * an empty label.
     */
    private ComboSelectBuilder getCalcTypeCombo() {
        if (template.getType() == ReportTemplateType.TREND) {
            return (Component
                    .comboSelection("calcType")
                    .ve("value", getSelectedEL("calcType"), Integer.class)
                    .ve("visible", EL.get(CID, "numericAttribute"), Boolean.class)
                    .addItem(0, "")
                    .addItem(1, msg.get(MSG_CAT_PROPS + ".calcType.average"))
                    .addItem(2, msg.get(MSG_CAT_PROPS + ".calcType.high"))
                    .addItem(3, msg.get(MSG_CAT_PROPS + ".calcType.low"))
                    .addItem(4, msg.get(MSG_CAT_PROPS + ".calcType.sum")));
        } else {
            return (Component.comboSelection("calcType").ve("value", getSelectedEL("calcType"), Integer.class)
                    .ve("visible", EL.get(CID, "numericAttribute"), Boolean.class)
                    .addItem(0, "")
                    .addItem(2, msg.get(MSG_CAT_PROPS + ".calcType.average"))
                    .addItem(4, msg.get(MSG_CAT_PROPS + ".calcType.high"))).addItem(5, msg.get(MSG_CAT_PROPS + ".calcType.low")).addItem(
                    1, msg.get(MSG_CAT_PROPS + ".calcType.sum")).addItem(10, msg.get(MSG_CAT_PROPS + ".calcType.avgmaxmin"));
        }
    }

    /**
     * Converts the stored color through getColor, for example "255;0;0" to "#ff0000", and returns
     * black when no color is stored or the value cannot be converted.
     */
    public String getFontColor() {
        if (selectedProps != null && selectedProps.getFontColor() != null) {
            String color = getColor(selectedProps.getFontColor());
            if (color != null)
                return color;
        }
        return WebColor.BLACK.toHTML();
    }

    /**
     * Stores the picker's string unchanged and requires selectedProps to be set.
     */
    public void setFontColor(String color) {
        selectedProps.setFontColor(color);
    }

    /**
     * Same conversion as the font color, with white as the fallback.
     */
    public String getBackGroundColor() {
        if (selectedProps != null && selectedProps.getBackGroundColor() != null) {
            String color = getColor(selectedProps.getBackGroundColor());
            if (color != null)
                return color;
        }
        return WebColor.WHITE.toHTML();
    }

    /**
     * Stores the string as given and requires selectedProps to be set.
     */
    public void setBackGroundColor(String color) {
        selectedProps.setBackGroundColor(color);
    }

    /**
     * Maps DESCENDING to 1 and everything else, including a null sort type, to 0, which match the
     * two items of the sortType combo.
     */
    public Integer getSortType() {
        if (selectedProps != null && selectedProps.getSortType() != null && selectedProps.getSortType() == SortType.DESCENDING) {
            return 1;
        }
        return 0;
    }

    /**
     * 0 selects ascending; any other value selects descending.
     */
    public void setSortType(Integer sortType) {
        if (selectedProps != null && sortType == 0) {
            selectedProps.setSortType(SortType.ASCENDING);
        } else {
            selectedProps.setSortType(SortType.DESCENDING);
        }
    }

    /**
     * Delegates to isGroupBy, so both accessor names report the same value.
     */
    public Boolean getGroupBy() {
        return isGroupBy();
    }

    /**
     * Reports false while no properties are selected.
     */
    public Boolean isGroupBy() {
        if (selectedProps != null) {
            return selectedProps.isGroupBy();
        }
        return false;
    }

    /**
     * Ignores the value while no properties are selected.
     */
    public void setGroupBy(Boolean groupBy) {
        if (selectedProps != null) {
            selectedProps.setGroupBy(groupBy);
        }
    }

    // Returns hex colors as they are and turns "r;g;b" or "r|g|b" into "#rrggbb"
    private String getColor(String color) {
        try {
            // Any string containing "#" is passed through unchanged, with no format check.
            if (color.indexOf("#") > -1) {
                return color;
            } else {
                String[] rgb = null;
                // Semicolon is tested before pipe, so a string containing both is split on
                // semicolons.
                if (color.indexOf(";") > -1) {
                    rgb = color.split(";");
                } else if (color.indexOf("|") > -1) {
                    rgb = color.split("\\|");
                }
                // Exactly three parts are required; otherwise the result is null and the caller
                // uses its default color.
                if (rgb != null && rgb.length == 3) {
                    StringBuilder hex = new StringBuilder();
                    hex.append("#");
                    for (String c : rgb) {
                        // Each part is parsed as decimal and written as lowercase hex padded to
                        // two digits, so "0|128|255" becomes "#0080ff".
                        hex.append(String.format("%02x", Integer.parseInt(c)));
                    }
                    return hex.toString();
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // A non-numeric part makes parseInt throw; the error is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read through the header's value expression.
     */
    public String getAttribName() {
        return attribName;
    }

    /**
     * Read by the calc-type combo's visible expression.
     */
    public boolean isNumericAttribute() {
        return numericAttribute;
    }
}
