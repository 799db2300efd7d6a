/*
 * Opens a popup listing aging policies: only those of the type that matches the menu's parent type
 * key, or all types when no DAPType matches that key. The inherited handler is passed into a
 * DAPTypedPanelView, which is wrapped in an AsyncPopup and handed to the view's display method.
 * Failures in the type lookup or in building the popup are logged and not rethrown, so no popup
 * appears.
 */
package com.obviro.netview.app.dap;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.dap.view.DAPTypedPanelView;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dap.model.DAPType;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class DAPActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
    private static final long serialVersionUID = -6029735894138519487L;
    public static final String FACTORY_ID = "dapMenuAction";
    private static Log LOG = Logger.getLogger(DAPActionImpl.class);
    /**
     * Bundle that supplies both popup titles and the menu label shared by the two branches of
     * open.
     */
    private IMessages msg = MessageFactory.load("localization.dap_messages");
    private static final String MSG_CAT = "dap.view.title";

    /**
     * Open Aging Policies View.
     *
     * @param event The Event
     */
    public void open(ActionEvent event) {
        String type = getParentTypeKey();
        try {
            // A key with no matching type yields null, which selects the all-types branch below.
            DAPType dapType = DAPType.valueForEntityType(type);
            if (dapType != null) {
                String typeDescr = dapType.getType();
                // The type's description is passed as the argument of the localized title, so the
                // title names the filtered type.
                getView().display(new AsyncPopup(msg.fetch("dap.view.title.by.type", new String[]{typeDescr}),
                    msg.get("dap.menu", 101), new DAPTypedPanelView(dapType, getHandler())));
            } else {
                getView().display(new AsyncPopup(msg.get("dap.view.title.all"), msg.get("dap.menu", 101),
                    new DAPTypedPanelView(getHandler())));
            }
        } catch (Exception e) {
            // Any exception, including one thrown while displaying, ends here and the popup is not
            // shown.
            LOG.error("Exception occured during loading of aging policy view:", e);
        }
    }

    @Override
    public void onMessage(Message message) {
    }

}
