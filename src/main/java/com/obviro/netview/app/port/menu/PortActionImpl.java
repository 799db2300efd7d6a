/*
 * Handles the port edit menu action. onEdit opens a popup asynchronously. Its title is a localized
 * message filled with the selected port's name, its icon comes from the same message category, and
 * its body is a bean editor for the first selected entity.
 */
package com.obviro.netview.app.port.menu;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class PortActionImpl extends BaseMenuActionImpl implements
Serializable {

    private static final long serialVersionUID = -4041379998443824031L;
    /**
     * The locator registers this class under the same literal and builds its menu item with this
     * id, so the two strings must stay equal.
     */
    public static final String FACTORY_ID = "PortsMenuActions";
    static final String MSG_CAT = "port.actions";

    IMessages msg = MessageFactory.load("localization.ports_messages");

    /**
     * Needs a non-empty selection: the title reads the single selection and the editor takes
     * element 0 of the current selection.
     */
    public void onEdit(ActionEvent e) {
        showPopupAsync(
                msg.fetch(MSG_CAT + ".edit", new String[]{getPortName()}),
                msg.get(MSG_CAT, "icon"),
                BeanObjectEditor.create("Port",
                        getCurrentSelection().get(0).getEntityID(),getHandler() ) );

    }

    //get port name from the single selection
    private String getPortName(){
        return getSingleSelection().getValue("RedCell.Config.Port_Name");
    }
}
