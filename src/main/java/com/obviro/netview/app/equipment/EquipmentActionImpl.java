/*
 * Handles the edit action of the equipment menu: onEdit builds a localized title from the selected
 * entity's name and opens a BeanObjectEditor for that entity in an asynchronous popup.
 */
package com.obviro.netview.app.equipment;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class EquipmentActionImpl extends BaseMenuActionImpl implements Serializable {
    private static final long serialVersionUID = 0l;
    public static final String FACTORY_ID = "EquipmentMenuActions";
    final static String MSG_CAT = "equipment.actions";
    /**
     * Loaded when the object is created.
     */
    IMessages msg = MessageFactory.load("localization.messages");

    public void onEdit(ActionEvent e) {
        // Assumes a single selection; the editor is created for the first selected entity with the
        // current handler.
        String name = getName(getSingleSelection().getEntityType());
        showPopupAsync(
                msg.fetch("equipment.actions.edit",
                new String[]{name}),
                msg.get(MSG_CAT, "icon"),
                // passing bean entity's entity id & handler to our BeanObjectEditor's create method
                BeanObjectEditor.create(getSingleSelection().getEntityType(),
                getCurrentSelection().get(0).getEntityID(),
                getHandler()));
    }

    /**
     * Card, Interface and Equipment read their own name attribute from the selection; any other
     * type, e.g. "Port", falls back to the name in NVManager's summary keyed by entity id.
     */
    private String getName(String entityType) {
        if ("Card".equals(entityType)) {
            return getSingleSelection().getValue("RedCell.Config.Card_Name");
        }
        if ("Interface".equals(entityType)) {
            return getSingleSelection().getValue("RedCell.Config.Interface_Name");
        }
        if ("Equipment".equals(entityType)) {
            return getSingleSelection().getValue("RedCell.Config.Equipment_Name");
        }
        BeanSummary bs = NVManager.getInstance().getSummary().get(getSingleSelection().getEntityID());
        return bs.getName();
    }
}
