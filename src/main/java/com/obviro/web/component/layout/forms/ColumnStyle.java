/*
 * Lists the layout styles of a form column, each holding CSS class text that begins with a space.
 */
package com.obviro.web.component.layout.forms;

public enum ColumnStyle {
    TOP_ALIGNED_LABELS(" colf-ta"),
    TOP_ALIGNED_HINT_BOTTOM(" colf-tahb"),
    INLINE_LABELS_LEFT(" aui-field-labels-inline"),
    INLINE_LABELS_RIGHT(" aui-field-labels-inline aui-field-labels-right");

    final String alignClass;

    private ColumnStyle(String alignClass) {
        this.alignClass = alignClass;
    }

    public String getAlignClass() {
        return alignClass;
    }
};
