/*
 * Shows a list of input source criteria as a scrolling series of cards, each card a form for start
 * and end constraint text with inclusive or exclusive choices. The series reads its list through
 * an EL expression built from the accessor name, and the card fields bind to the per-card variable
 * "item". Adding a card appends a default criterion and removing one deletes it by index, both in
 * the list given to setModel. That list must be set before a card is added.
 */
package com.obviro.netview.app.changemgmt.view;

import com.obviro.changemgmt.interfaces.dto.InputSourceCriteriaDTO;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.composite.ICardInputSeriesListener;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

public class ChangeMgmtInputSourceEditor implements ICardInputSeriesListener, ICustomComponent<UIComponent> {
    private List<InputSourceCriteriaDTO> model;
    private IMessages msg = MessageFactory.load("localization.cm_messages");
    /**
     * Used as the base name of the "model" value expression, so the series reads getModel through
     * whatever object that name resolves to.
     */
    private String accessor;
    private static final String MSG_CAT = "policy.edit.input.source.edit";

    /**
     * Leaves accessor null, so the model expression has no base until the other constructor is
     * used.
     */
    ChangeMgmtInputSourceEditor() {
    }

    public ChangeMgmtInputSourceEditor(String accessor) {
        this();
        this.accessor = accessor;
    }

    @Override
    public UIComponent getComponent() {
        // Every card uses the same 500-wide form, and the series scrolls at a height of 300. Only
        // the start text is required.
        return Component.cardSeries("inputSourceSeries",this)
                .scrollHeight(300)
                .modelVE(EL.get(this.getELName(), "model"))
                .addItemText(msg.get(MSG_CAT,"add.text"))
                .add(Component.panel()
                    .style()
                        .width(500)
                    .end()
                    .add(Component.formLayout().title(msg.get(MSG_CAT,"title"))
                        .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                        .localization(msg,MSG_CAT)
                        .hideHints(true)
                        .column()
                            .addField(Component.inputText("startText").required(true)
                                .ve("value", EL.get("item", "startConstraints"), String.class))
                            .addField(Component.radioSelect("startType")
                                .ve("value",EL.get("item","startInclusive"),Boolean.class)
                                .addItem(Boolean.TRUE, msg.get(MSG_CAT,"start.inclusive"))
                                .addItem(Boolean.FALSE, msg.get(MSG_CAT,"start.exclusive")))
                            .addField(Component.inputText("endText")
                                .ve("value",EL.get("item","endConstraints"),String.class))
                            .addField(Component.radioSelect("endType")
                                .ve("value",EL.get("item","endInclusive"),Boolean.class)
                                .addItem(Boolean.TRUE, msg.get(MSG_CAT,"end.inclusive"))
                                .addItem(Boolean.FALSE, msg.get(MSG_CAT,"end.exclusive")))
                            .end()))
                .build();
    }

    private String getELName(){
        return accessor;
    }

    public List<InputSourceCriteriaDTO> getModel(){
        return model;
    }


    public boolean isValid(){
        return true;
    }

    @Override
    public void onAddCardItem(String cardInputId) {
        // New cards start from a criterion created with two true flags and two empty strings.
        model.add(InputSourceCriteriaDTO.create(true,"",true,""));
    }

    @Override
    public void onRemoveCardItem(String cardInputId, int index) {
        // An index at or past the end of the list is ignored.
        if(model.size() > index){
            model.remove(index);
        }
    }

    /**
     * Stores the caller's list, not a copy, so card edits show up directly in that list.
     */
    public void setModel(List<InputSourceCriteriaDTO> inputSources) {
        this.model = inputSources;
    }
}
