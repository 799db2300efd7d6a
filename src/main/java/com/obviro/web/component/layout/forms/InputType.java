/*
 * Lists input widget kinds, each with its CSS class text. getStyleClass prefixes that text with a
 * shared base class, and the two group kinds have no class.
 */
package com.obviro.web.component.layout.forms;

public enum InputType {
    TEXT("aui-field-input-text"),
    IP_SUBNET("aui-field-input-cidr"),
    SUMMARY_SELECTION("aui-field-input-text sumselFld"),
    PASSWORD("aui-field-input-text aui-field-input-password"),
    SELECT("aui-field-input-select"),
    RO_TEXT("aui-field-input-rotext"),
    SELECT_MANY("aui-field-input-select aui-field-input-select-multiple"),
    TEXTAREA("aui-field-input-text aui-field-input-textarea"),
    LIST("aui-field-input-text aui-field-input-textarea aui-field-list"),
    CHECKBOX("aui-field-input-choice aui-field-input-checkbox"),
    RADIO("aui-field-input-choice aui-field-input-radio"),
    CHECKBOX_GROUP(null),
    RADIO_GROUP(null);

    static final String BASE = "aui-field-input ";
    final String cssClass;

    private InputType(String cssClass) {
        this.cssClass = cssClass;
    }

    public String getStyleClass() {
        if (cssClass != null) {
            // For example, TEXT gives "aui-field-input aui-field-input-text".
            return BASE + cssClass;
        }
        // CHECKBOX_GROUP and RADIO_GROUP return null, not the base class alone.
        return null;
    }

}
;
