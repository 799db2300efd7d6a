/*
 * Turns a column's numeric operand code into its localized name for a view: apply builds one panel
 * holding a text component per known code, each shown only when the column value equals that code,
 * with all label text resolved from the change-management message set at build time.
 */
package com.obviro.netview.app.changemgmt.view.functions;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;

import javax.faces.component.UIComponent;

public class CriteriaOperandViewFunction extends ColumnFunctions.ColumnView {

    /**
     * Each instance loads its own message set; labels are looked up under the MSG_CAT category
     * each time apply runs, so the built panel holds fixed strings, not keys.
     */
    private IMessages msg = MessageFactory.load("localization.cm_messages");
    private static final String MSG_CAT = "policy.edit";

    public CriteriaOperandViewFunction() {
        super(1);
    }

    @Override
    public UIComponent apply(ColumnDescriptor col) {
        // Every child compares the same column expression with a different code, so at most one
        // text renders for a row, and a value matching none of the nine codes leaves the panel
        // empty. For instance, a value of 126 shows only the count label.
        return Component.panel()
                .add(Component.text().ve("rendered", String.format("#{%s == 115}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.contains")))
                .add(Component.text().ve("rendered", String.format("#{%s == 116}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.no.contain")))
                .add(Component.text().ve("rendered", String.format("#{%s == 119}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.regex.match")))
                .add(Component.text().ve("rendered", String.format("#{%s == 120}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.regex.no.match")))
                .add(Component.text().ve("rendered", String.format("#{%s == 124}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.regex.line.match")))
                .add(Component.text().ve("rendered", String.format("#{%s == 125}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.regex.line.no.match")))
                .add(Component.text().ve("rendered", String.format("#{%s == 126}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.count")))
                .add(Component.text().ve("rendered", String.format("#{%s == 127}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.perl")))
                .add(Component.text().ve("rendered", String.format("#{%s == 128}", getELValue(col, true)), Boolean.class).value(msg.get(MSG_CAT, "criteria.edit.type.groovy")))
                .build();
    }

}
