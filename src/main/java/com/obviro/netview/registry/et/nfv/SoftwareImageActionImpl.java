/*
 * Handles the software image menu actions and the completion of their background deletes. New and
 * edit open a bean editor popup; delete asks the DSI service to remove the selection and registers
 * this object for the job's completion, which onMessage later reports and follows with a refresh.
 * The is*Enabled checks hide most actions when the parent type is NFV-VIM-Image and allow deploy
 * and undeploy only under NFV-SoftwareImage. Download, manage, deploy and undeploy each look up a
 * fixed RC-TaskDef entity and run it in an async task popup over the current selection.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class SoftwareImageActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
    private static final long serialVersionUID = -2654543515260306874L;
    private static final Log LOG = LoggerUtil.getLog(SoftwareImageActionImpl.class);
    public static final String FACTORY_ID = "nfvImageMenuAction";
    /**
     * User key passed to registerJobComplete in onDelete and matched in onMessage; it must stay
     * above -1 or onMessage ignores the result.
     */
    private static final int DELETE_KEY = 1;
    public static final String MSG_CATEGORY = "nfv.action";

    /**
     * Bundle loaded once per instance for NFV-SoftwareImage; every lookup below uses the
     * nfv.action category.
     */
    IMessages msg = MessageFactory.loadByType("NFV-SoftwareImage");
    /**
     * Filled lazily by getDSIService; onDelete fetches the service from ServiceFactory directly
     * instead.
     */
    IDSIService dsiService;

    public SoftwareImageActionImpl() {
    }

    public void onNew(ActionEvent event) {
        LOG.debug("Creating object");
        String entityType = getHandler().getParentTypeKey();
        showPopupAsync(msg.fetch("nfv.action.new",new String[]{NVManager.getInstance().getBeanInfo(entityType).getName()}),msg.get("nfv.action","icon"), BeanObjectEditor.create(entityType, getHandler()));
    }

    public void onEdit(ActionEvent event) {
        // The object id comes from the first element of the current selection, while the type
        // comes from the single selection.
        String oid = getCurrentSelection().get(0).getEntityID();
        String et = getSingleSelection().getEntityType();
        showPopupAsync(msg.fetch("nfv.action.edit",new String[]{NVManager.getInstance().getBeanInfo(et).getName(),getName(et)}),msg.get("nfv.action","icon"), BeanObjectEditor.create(et, oid, getHandler()));
    }

    public void onDelete(ActionEvent event) {
        List<BeanEntity> entities = getCurrentSelection();
        // A null or empty selection makes delete do nothing.
        if (entities != null && entities.size() > 0) {
            if (entities.size() == 1) {
            	NVManager.getInstance().getSummary().get(entities.get(0).getEntityID());
            }
            // All selected entities are deleted in one call under the first entity's type, with
            // their oids extracted through EntityFunctions.toOid.
            ReturnParams params = ServiceFactory.get(IDSIService.class).deleteEntities(entities.get(0).getEntityType(), Functions
                    .foreach(entities, EntityFunctions.toOid()));
            // On error the message is alerted, and the listener is still registered with whatever
            // token the call returned.
            if (params.hasError()) {
                getAlerts().error(params.getResponse().getMessage());
            }
            getListenerFactory().registerJobComplete(params.getToken(), this, DELETE_KEY, false);
        }
    }

    /**
     * Returns the value of the first attribute whose name ends in _name, in the map's iteration
     * order. For example, an attribute image_name with value vm1 yields vm1; with no selection or
     * no such attribute the result is an empty string.
     */
    private String getName(String entityType){
        BeanEntity entity = getSingleSelection();
        if (entity != null ){
        	for (BeanAttribute ba : entity.getAttributes().values()) {
        		if (ba.getName().endsWith("_name")) {
        			return ba.getValue();
        		}
            }
        }
        return "";
    }

    /**
     * True only with exactly one entity selected and a parent type other than NFV-VIM-Image; the
     * Boolean constants are unboxed to boolean.
     */
    public boolean isEditEnabled() {
        if (isSingleSelected() && !"NFV-VIM-Image".equals(getHandler().getParentTypeKey()))
            return Boolean.TRUE;
        return Boolean.FALSE;
    }

    /**
     * Create stays available everywhere except under NFV-VIM-Image, and needs no selection.
     */
    public boolean isCreateEnabled() {
        if ("NFV-VIM-Image".equals(getHandler().getParentTypeKey()))
            return Boolean.FALSE;
        return Boolean.TRUE;
    }

    /**
     * Requires a single selection, so the multi-entity path in onDelete is not reached through
     * this check.
     */
    public boolean isDeleteEnabled() {
        if (isSingleSelected() && !"NFV-VIM-Image".equals(getHandler().getParentTypeKey()))
            return Boolean.TRUE;
        return Boolean.FALSE;
    }

    public boolean isDownloadEnabled() {
        if ("NFV-VIM-Image".equals(getHandler().getParentTypeKey()))
            return Boolean.FALSE;
        return Boolean.TRUE;
    }

    public boolean isManageEnabled() {
        if ("NFV-VIM-Image".equals(getHandler().getParentTypeKey()))
            return Boolean.FALSE;
        return Boolean.TRUE;
    }

    /**
     * Needs a handler, a non-empty handler selection and the parent type NFV-SoftwareImage; the
     * checks short-circuit in that order, so a null handler returns false.
     */
    public boolean isDeployEnabled(){
        if (getHandler() != null && getHandler().getCurrentSelection().size() > 0 && getHandler().getParentTypeKey() != null
        		&& "NFV-SoftwareImage".equals(getHandler().getParentTypeKey())){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public boolean isUndeployEnabled(){
    if (getHandler() != null && getHandler().getCurrentSelection().size() > 0 && getHandler().getParentTypeKey() != null
            && "NFV-SoftwareImage".equals(getHandler().getParentTypeKey())){
        return Boolean.TRUE;
    }
    return Boolean.FALSE;
}

    public void onDownload(ActionEvent event){
        // Looks up the task definition by its fixed id, with a null second argument. A missing
        // definition shows the deploy.error message, which all four task actions share. Otherwise
        // the view is built over the current selection and shown in a popup titled with the task's
        // name, and a RuntimeException from either step becomes an alert.
        String taskdefId = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-SOFTWARE-DOWNLOAD1";
        BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, taskdefId);
        if (task == null) {
        	Notify.getInstance().error(msg.get(MSG_CATEGORY,"deploy.error"));
        } else {
            try {
                DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task, null, true, true);
                getView().display(new AsyncPopup(task.getValue("name"), null, taskView));
            } catch (RuntimeException t) {
                getAlerts().error(t.getMessage());
            }
        }
	}

    public void onManage(ActionEvent event){
        // Same flow as onDownload, with the manage-software task definition id.
        String taskdefId = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-MANAGE-SOFTWARE1";
        BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, taskdefId);
        if (task == null) {
            Notify.getInstance().error(msg.get(MSG_CATEGORY,"deploy.error"));
        } else {
            try {
                DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task, null, true, true);
                getView().display(new AsyncPopup(task.getValue("name"), null, taskView));
            } catch (RuntimeException t) {
                getAlerts().error(t.getMessage());
            }
        }
    }

	public void onDeploy(ActionEvent event){
        // Same flow as onDownload, with the deploy task definition id.
        String taskdefId = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-SOFTWARE-DEPLOY1";
        BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, taskdefId);
        if (task == null) {
            Notify.getInstance().error(msg.get(MSG_CATEGORY,"deploy.error"));
        } else {
            try {
                DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task, null, true, true);
                getView().display(new AsyncPopup(task.getValue("name"), null, taskView));
            } catch (RuntimeException t) {
                getAlerts().error(t.getMessage());
            }
        }
	}

    public void onUndeploy(ActionEvent event){
        // Same flow as onDownload, with the undeploy task definition id.
        String taskdefId = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-SOFTWARE-UNDEPLOY1";
        BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, taskdefId);
        if (task == null) {
            Notify.getInstance().error(msg.get(MSG_CATEGORY,"deploy.error"));
        } else {
            try {
                DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), task, null, true, true);
                getView().display(new AsyncPopup(task.getValue("name"), null, taskView));
            } catch (RuntimeException t) {
                getAlerts().error(t.getMessage());
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        try {
            // The payload is cast before the key check, so a payload of another type throws here
            // and is caught below.
            PayloadAction action = (PayloadAction) message.getPayload();

            // Only non-negative user keys are handled, and of those only DELETE_KEY has a case.
            if (message.getUserKey() > -1) {
                switch (message.getUserKey()) {
                case DELETE_KEY:
                    if (action.isSuccess()) {
                        getAlerts(message).success(msg.get(MSG_CATEGORY, "deleted"));
                    } else {
                        getAlerts(message).error(msg.get(MSG_CATEGORY,"deleted.error")+" "+action.getError().getMessage());
                    }
                    // Refreshes after both success and failure, so the view reflects whatever the
                    // delete left behind.
                    refresh();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IDSIService getDSIService() {
        // Looks up the service only on the first call and reuses the cached reference afterwards.
        if (dsiService == null) {
            dsiService = ServiceFactory.get(IDSIService.class);
        }
        return dsiService;
    }

}
