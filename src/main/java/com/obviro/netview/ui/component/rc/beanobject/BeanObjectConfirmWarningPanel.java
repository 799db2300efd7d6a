/*
 * Shows the warning stored on a BeanObjectEditor's model and lets the user confirm or abandon the
 * save. getComponent passes model.getWarning() to displayWarning. displayWarning registers this
 * panel under a fixed name that the buttons' EL expressions use, then builds a message area and
 * buttons. An error with user type 1 gets only a Close button; any other type gets a confirm
 * question with Yes and Cancel. Yes calls editor.proceedWithConfirmedSave with the editor's model,
 * and Cancel or Close calls editor.cancelFailedSave.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.error.NVSError;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class BeanObjectConfirmWarningPanel implements ICustomComponent<UIComponent> {

    /**
     * One fixed registry name for every instance; each displayWarning call registers the current
     * panel under it.
     */
    private static final String CID = "BeanObjectConfirmWarningPanel";
    HtmlPanelGroup root;
    BeanObjectEditor editor;
    IMessages msg;
    static final String MSGCAT_CONFIRM = "beanobject.editor.confirm";

    public BeanObjectConfirmWarningPanel(BeanObjectEditor editor) {
        this.editor = editor;
        msg = MessageFactory.loadAppBundle();
    }

    @Override
    public UIComponent getComponent() {
        return displayWarning(editor.model.getWarning());
    }

    public UIComponent displayWarning(NVSError error) {

        // Registration happens before building, so the button actions resolve to this instance.
        ComponentRegistry.register(CID, this);
        PanelBuilder errorPanel = Component.panel().styleCSS("max-width:800px;");

        // A message with a colon is split at its first colon. For example, with "Save failed: port
        // in use" and user type 1, the red heading is "Save failed:" (colon kept), and the
        // read-only textarea gets " port in use" with its leading space. Other user types replace
        // the heading with the localized warningmsg text.
        if (error.getMessage().indexOf(":") > -1) {
            // user type 1 marks an error rather than a confirmable warning
            if (error.getUserType() == 1) {
                errorPanel.add(Component.text().h4().color(WebColor.RED)
                        .value(error.getMessage().substring(0, error.getMessage().indexOf(":") + 1)));
            } else {
                errorPanel.add(Component.text().h4().color(WebColor.BLACK)
                        .value(msg.get(MSGCAT_CONFIRM, "warningmsg")));
            }
            String rawString = error.getMessage().substring(error.getMessage().indexOf(":") + 1);
            errorPanel.add(Component.textarea()
                    .styleCSS("width:580px;height:100px;background-color:white; color:black;font-size:1em;")
                    .readonly(true)
                    .value(rawString));

        } else {
            // Without a colon, the whole message goes into one textarea that is not set read-only
            // and has no heading.
            errorPanel.add(
                    Component.textarea().styleCSS("width:580px;height:100px;").value(error.getMessage())
            );
        }
        PanelBuilder main;
        // Any user type other than 1 is treated as confirmable and gets the question text with Yes
        // and Cancel.
        if (error.getUserType() != 1) {
            main = Component.panel()
                    .add(errorPanel)
                    .add(Component.text().h5().value(msg.get(MSGCAT_CONFIRM, "warning")))
                    .add(Component.buttonGroup()
                            .addButton(Component.button(ButtonType.APPLY)
                                    .title(msg.get(MSGCAT_CONFIRM, "yes"))
                                    .id("sspyesId1")
                                    .actionListener(EL.get(CID, "onConfirm")))
                            .addButton(Component.button(ButtonType.CANCEL)
                                    .id("sspCancId1")
                                    .actionListener(EL.get(CID, "onCancelAction"))));

        } else {

            // User type 1 offers only Close, which runs the same cancel handler.
            main = Component.panel()
                    .add(errorPanel)
                    .add(Component.buttonGroup()
                            .addButton(Component.button(ButtonType.CLOSE)
                                    .id("sspCancId2")
                                    .actionListener(EL.get(CID, "onCancelAction"))));

        }
        // The built panel is kept in root as well as returned.
        root = (HtmlPanelGroup) main.build();

        return root;
    }

    /**
     * Confirms using whatever model the editor holds when the button is pressed.
     */
    public void onConfirm(ActionEvent e) {
        editor.proceedWithConfirmedSave(editor.model);
    }

    public void onCancelAction(ActionEvent e) {
        editor.cancelFailedSave();
    }

    /**
     * Closing is always allowed.
     */
    public boolean isClosePermitted() {
        return true;
    }

}
