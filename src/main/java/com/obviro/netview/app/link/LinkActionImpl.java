/*
 * Menu actions for link entities: opening editor popups to create or view links, starting link
 * discovery for the selected devices or for a whole domain, and deleting selected links. Each
 * action reads the current selection from the base class and shows its popup through getView().
 * Deletion is asynchronous: deleteLink registers this instance as the listener for the job token
 * under DELETE_KEY, and onMessage later reports the outcome and refreshes the view. The inventory
 * service is looked up lazily and kept in a field for reuse.
 */
package com.obviro.netview.app.link;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.linkdiscovery.popup.LinkDiscoveryExecuteView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.link.LinkDiscoveryType;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class LinkActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

    private static final long serialVersionUID = -8827263827299737018L;

    static Log LOG = Logger.getLogger(LinkActionImpl.class);

    public static final String FACTORY_ID = "linkMgrMenuAction";

    /**
     * User key given when registering for job completion; onMessage switches on it to recognise a
     * deletion result.
     */
    private static final int DELETE_KEY = 1;
    public static final String MSG_MENU_CAT = "link.menu";
    public static final String MSG_ACT_CAT = "link.action";
    /**
     * Localized texts, looked up by category plus key, for example MSG_ACT_CAT with "new.title"
     * for popup titles.
     */
    private IMessages msg = MessageFactory.load("localization.link_messages");

    /**
     * Null until getService first runs; after that the same instance is reused.
     */
    private IDSIService service;

    public LinkActionImpl() {

    }


    /**
     * Opens a Link editor with no prefilled values, bound to the handler from the base class.
     */
    public void createNewLink(ActionEvent e) {
        BeanObjectEditor boe = BeanObjectEditor.create("Link", getHandler());
        boe.skipContained();
        getView().display(new GenericPopup(
                msg.get(MSG_ACT_CAT, "new.title"),
                msg.get(MSG_MENU_CAT, 104),
                boe
        ));
    }

    public void createLink(ActionEvent event) {
        boolean test = false;
        if (test) {
            BeanObjectEditor boe = BeanObjectEditor.create("Link");
            boe.skipContained();
            getView().display(new GenericPopup(
                    msg.get(MSG_ACT_CAT, "new.title"),
                    msg.get(MSG_MENU_CAT, 104),
                    boe
            ));
        } else {

            // Without a selection, or with an empty one, the method returns without showing
            // anything.
            if (isSelected()) {
                List<BeanEntity> entities = getCurrentSelection();
                if (entities != null && entities.size() > 0) {
                    try {
                        BasicBOCreateParams params = new BasicBOCreateParams();
                        // The new link is prefilled as a logical link whose end points come from
                        // the selection.
                        params.addValue("RedCell.Config.Link_LinkType", "Logical Link");
                        params.addValue("RedCell.Config.Link_AEndPointEquipment", entities.get(0).getEntityID());
                        // With one selected entity only the A end is set; with three, index 0
                        // becomes the A end, index 1 the Z end, and the third is ignored.
                        if (entities.size() > 1) {
                            params.addValue("RedCell.Config.Link_ZEndPointEquipment", entities.get(1).getEntityID());
                        }

                        BeanObjectEditor boe = BeanObjectEditor.create("Link", params);
                        boe.skipContained();
                        getView().display(new GenericPopup(
                                msg.get(MSG_ACT_CAT, "new.title"),
                                msg.get(MSG_MENU_CAT, 104),
                                boe
                        ));
                    } catch (Throwable t) {
                        // Any failure, including creating the editor, is shown to the user and
                        // printed rather than rethrown.
                        Notify.getInstance().error("Unable to create new link: " + t.getMessage());
                        t.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Sends every selected entity in a single delete request, using the first entity's type for
     * the whole list; an empty or null selection sends nothing.
     */
    public void deleteLink(ActionEvent e) {
        List<BeanEntity> entities = getCurrentSelection();
        if (entities != null && entities.size() > 0) {
            ReturnParams params = getService().deleteEntities(
                    entities.get(0).getEntityType(),
                    EntityFunctions.toOid().each(entities)
            );
            // The request returns only a token; the result comes back later through onMessage with
            // DELETE_KEY as its user key.
            getListenerFactory().registerJobComplete(params.getToken(), this, DELETE_KEY, true);
        }

    }

    /**
     * With a selection this runs device-scoped discovery on it; with none it falls back to
     * domain-scoped discovery.
     */
    public void discoverLinksForDevice(ActionEvent event) {
        if (isSelected()) {
            IDSIService dsiService = ServiceFactory.get(IDSIService.class);
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() > 0) {
                getView().display(new AsyncPopup(
                        msg.get(MSG_ACT_CAT, "discovery.title"),
                        msg.get(MSG_MENU_CAT, 103),
                        new LinkDiscoveryExecuteView(
                                getCurrentSelection(),
                                dsiService.getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::NetworkDataCollectionAndDiscoverLinks"),
                                LinkDiscoveryType.DEVICE
                        )
                ));

            }
        } else {
            disoverLinksForDomain(event);
        }
    }

    /**
     * Uses the same task definition as device discovery, with only the discovery type differing; a
     * failure in the lookup or the popup goes to the alerts instead of propagating.
     */
    public void disoverLinksForDomain(ActionEvent e) {
        try {
            getView().display(new AsyncPopup(
                    msg.get(MSG_ACT_CAT, "domaindiscovery.title"),
                    msg.get(MSG_MENU_CAT, 103),
                    new LinkDiscoveryExecuteView(
                            getCurrentSelection(),
                            getService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::NetworkDataCollectionAndDiscoverLinks"),
                            LinkDiscoveryType.DOMAIN
                    )
            ));
        } catch (Throwable t) {
            getAlerts().error("Unable to launch link discovery", t.getMessage());
        }
    }

    /**
     * Looks the service up on the first call and returns the cached instance on later calls.
     */
    private IDSIService getService() {
        if (service == null) {
            service = ServiceFactory.get(IDSIService.class);
        }
        return service;
    }

    @Override
    public void onMessage(Message message) {
        // The payload is cast before the user key is checked, so every message delivered here must
        // carry a PayloadAction.
        PayloadAction action = (PayloadAction) message.getPayload();
        // A negative user key skips the switch, and the message only triggers the refresh below.
        if (message.getUserKey() > -1) {
            switch (message.getUserKey()) {
                case DELETE_KEY:
                    if (action.isSuccess()) {
                        // The success alert takes a link title, a delete message and DELETE_KEY; a
                        // failure shows a single warning text instead.
                        getAlerts(message).success(msg.get(MSG_ACT_CAT + ".link"), msg.get(MSG_ACT_CAT + ".delete.0"), DELETE_KEY);
                    } else {
                        getAlerts(message).warn(msg.get(MSG_ACT_CAT + ".delete.1"));
                    }
                    refresh();
                    break;
                default:
                    break;
            }
        }
        // Runs for every message, whatever its key.
        refresh();
    }

    public void openLink(ActionEvent e) {
        // Opening needs exactly one selected entity; otherwise nothing happens.
        if (isSingleSelected()) {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() > 0) {
                try {
                    BeanEntity linkBean = entities.get(0);
                    // The title fills the open.title template with the link's name cut to 40
                    // characters, so long names stay short in the popup header.
                    String title = msg.fetch(MSG_ACT_CAT + ".open.title",
                        new String[] { EntityFunctions.truncateString(
                                linkBean.<String> getValue(
                                        "RedCell.Config.Link_Name"
                                ), 40
                        ) });
                    // Unlike the create actions, the editor is given the existing entity ID so it
                    // loads that link.
                    BeanObjectEditor boe = BeanObjectEditor.create(
                            "Link",
                            linkBean.getEntityID(),
                            getHandler()
                    );
                    boe.skipContained();
                    getView().display(new GenericPopup(
                            title,
                            msg.get(MSG_MENU_CAT, 101),
                            boe
                    ));
                } catch (Throwable t) {
                    // Failures while reading the name or building the editor are shown and
                    // printed, not rethrown.
                    Notify.getInstance().error("Unable to open link: " + t.getMessage());
                    t.printStackTrace();
                }
            }

        }
    }

    /**
     * Shows the create action only for one or two selected entities, matching the A and Z ends
     * that createLink fills; three selected returns false.
     */
    public boolean isShowCreateLink() {
        if (isSelected()) {
            int selectionCount = getCurrentSelection().size();
            return selectionCount == 1 || selectionCount == 2;
        } else {
            return false;
        }
    }

}
