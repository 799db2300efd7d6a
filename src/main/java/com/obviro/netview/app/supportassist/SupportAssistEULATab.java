/*
 * Builds the EULA tab of the support-assist settings view: the EULA text as HTML, an info hint,
 * and a form with an opt-in/opt-out radio. The radio reads and writes the shared
 * SupportAssistConfigData model through this controller. Choosing opt-in also switches on two
 * follow-up checkboxes, which are rendered only while the model is opted in. An explanation text
 * beside the radio changes with the same flag.
 */
package com.obviro.netview.app.supportassist;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.supportassist.model.SupportAssistConfigData;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public class SupportAssistEULATab implements ICustomComponent<UIComponent>, IController {

    /**
     * Key for ComponentRegistry, also returned from getELName.
     */
    private static final String CONTROLLER = "SupportAssistViewEULATab"; //$NON-NLS-1$
    private static final String VIEW_MSG_CAT = "edit.supportassist"; //$NON-NLS-1$

    private IMessages msg;
    private String accessor;
    private String modelEL;

    private SupportAssistConfigData model;
    private SupportAssistSettings saSettings;

    public SupportAssistEULATab(String accessor, SupportAssistConfigData model, SupportAssistSettings saSettings,
            IMessages msg) {

        ComponentRegistry.register(CONTROLLER, this);

        // Built from the caller's accessor before the "EULATab" suffix is added to the field
        // below.
        this.modelEL = EL.chain(accessor, "model"); //$NON-NLS-1$
        this.msg = msg;
        this.model = model;
        this.accessor = accessor + "EULATab"; //$NON-NLS-1$
        this.saSettings = saSettings;
    }

    @Override
    public UIComponent getComponent() {

        PanelBuilder retVal = Component.panel();
        TextBuilder eula = Component.text().style().width(600).height(400).end()
                .html().value(msg.get(VIEW_MSG_CAT, "eula.text")); //$NON-NLS-1$

        // The radio gets both a fixed initial value and an EL binding to optInOutSelection. With
        // partialSubmit and immediate set, a change is sent and applied right away, so the
        // rendered checkboxes and explainText follow it.
        FormLayoutBuilder form = Component.formLayout()
                .localization(msg, VIEW_MSG_CAT + ".eula")
                .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                .column()
                .addField(Component.radioSelect("systemWideStatus") //$NON-NLS-1$
                        .value(getOptInOutSelection())
                        .ve("value", EL.get(accessor, "optInOutSelection"), String.class) //$NON-NLS-1$ //$NON-NLS-2$
                        .partialSubmit(true)
                        .immediate(true)
                        .addItem(new SelectItem(Boolean.TRUE.toString(), msg.get(VIEW_MSG_CAT,
                                "eula.optIn"))) //$NON-NLS-1$
                        .addItem(new SelectItem(Boolean.FALSE.toString(), msg.get(VIEW_MSG_CAT,
                                "eula.optOut")))) //$NON-NLS-1$
                .addField(Component.text().styleCSS(" width: auto").html() //$NON-NLS-1$
                        .ve("value", this, "explainText", String.class), "explainText") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .addField(Component.checkbox("optInForExisting") //$NON-NLS-1$
                        .ve("rendered", EL.get(modelEL, "optIn"), Boolean.class) //$NON-NLS-1$ //$NON-NLS-2$
                        .ve("value", EL.field(modelEL, "optInForExisting"), Boolean.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .addField(Component.checkbox("autoConfig") //$NON-NLS-1$
                        .ve("rendered", EL.get(modelEL, "optIn"), Boolean.class) //$NON-NLS-1$ //$NON-NLS-2$
                        .ve("value", EL.field(modelEL, "autoConfig"), Boolean.class)) //$NON-NLS-1$ //$NON-NLS-2$
                .end();

        // Two-column grid: an info icon with a localized description beside it.
        PanelBuilder hintArea = Component.panel().style().margin(5, 5, 0, 5).end()
                .add(Component.grid().cols(2).style().margin(5, 0, 0, 0).end()
                        .add(Component.image().imagePath("/images/job/info.png") //$NON-NLS-1$
                                .style().margin(0, 10, 0, 0).end())
                        .add(Component.text().html().value(msg.get(VIEW_MSG_CAT,
                                "eula.opt.describe"))).<UIComponent>build()); //$NON-NLS-1$

        // Display order is EULA text, then hint, then form.
        retVal.add(eula.<UIComponent>build());
        retVal.add(hintArea.<UIComponent>build());
        retVal.add(form.<UIComponent>build());

        return retVal.build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * "true" or "false", matching the values of the two radio items.
     */
    public String getOptInOutSelection() {
        return new Boolean(model.getOptIn()).toString();
    }

    public void setOptInOutSelection(String selection) {
        // selection is "true" or "false" for opt in or opt out
        if (selection != null) {
            // Any non-null value other than "true" counts as opt-out.
            if (selection.equals(Boolean.TRUE.toString())) {
                // Opting in also turns on both follow-up options, which the user can then clear.
                model.setOptIn(true);
                model.setOptInForExisting(true);
                model.setAutoConfig(true);
            } else {
                // Opting out leaves optInForExisting and autoConfig as they were; they are only
                // hidden.
                model.setOptIn(false);
            }
        }
    }

    /**
     * Chooses the explanation message from the model's current opt-in flag.
     */
    public String getExplainText() {
        String retval = null;

        if (model.getOptIn()) {
            retval = msg.get(VIEW_MSG_CAT, "eula.explainOptIn"); //$NON-NLS-1$
        } else {
            retval = msg.get(VIEW_MSG_CAT, "eula.explainOptOut"); //$NON-NLS-1$
        }

        return retval;
    }
}
