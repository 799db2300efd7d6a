/*
 * Menu actions for OS image archives. They delete entries, deploy firmware or configuration
 * ("configlet") entries, create and open entries, and download firmware from a supplier. Most
 * actions read the base class's current selection, build a view and show it in a popup through
 * getView(). Deletion is asynchronous: the service returns a token, which is registered with
 * DELETE_KEY so that onMessage later reports the outcome and refreshes. The service and the
 * message bundle are looked up on first use and kept in fields.
 */
package com.obviro.netview.app.osimage;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.netrestore.deploy.DeployContext;
import com.obviro.netview.app.netrestore.deploy.DeployView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.ifw.menubar.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implementing IMessageListener lets this object be registered as the completion listener for the
 * delete job.
 */
public class OSImageActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
   
   private static final String VIEW_MSG_CAT = "action.osimage";
   
   private static final String MSG_CAT_MSG = "msg.osimage";
   
   private static final String READY_STATUS = "Ready";
   
   /**
    * Archive_DeployType value that marks a configuration entry; every other value is handled as a
    * firmware image.
    */
   private static final String DEPLOY_TYPE = "Configuration";
   
   /**
    * User key passed when the delete completion is registered; onMessage switches on the same
    * value to choose which alert to show.
    */
   private static final int DELETE_KEY = 1;
   
   public static final String FACTORY_ID = "osImageMenuAction";
   
   private static final String DEPLOY_VIEW_ICON = "/images/contextmenu/drive-disc-blue.png";
   
   private static final String POPUP_ICON = "/images/application/disc-blue.png";
   
   private static Log LOG = Logger.getLogger(OSImageActionImpl.class);
   
   private IOSImage service;
   
   private IMessages msg;
   
   /**
    * Loads the NR_Archive bundle on the first call and reuses it afterwards.
    */
   private IMessages getMsg() {
       if (msg == null) {
           msg = MessageFactory.loadByType("NR_Archive");
       }
       return msg;
   }

   /**
    * The selected OIDs are the key set of EntityFunctions.toMap, and they go to the service in a
    * single delete call. A null or empty selection does nothing, and the result is reported later
    * through onMessage.
    */
   public void deleteImage(ActionEvent event) {
       List<BeanEntity> entities = getCurrentSelection();
       if (CollectionUtils.isNotEmpty(entities)) {
           List<String> selectedOIDs = new ArrayList<>(EntityFunctions.toMap(entities).keySet());
           ReturnParams params = getService().delete(selectedOIDs);
           getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
       }
   }
   
   /**
    * With nothing selected, the deploy popup opens without context. A selected configuration entry
    * goes to the configlet deploy, and any other entry opens the deploy view with that image
    * preselected.
    */
   public void deploy(ActionEvent event) {
       if (! isSelected()) {
           DeployView view = new DeployView(DeployContext.NONE, getHandler());
           AsyncPopup popup = new AsyncPopup(
                   getMsg().get(VIEW_MSG_CAT, "deploy.firmware"), 
                   DEPLOY_VIEW_ICON, view);
            getView().display(popup);
       } else {
           BeanEntity entity = getSingleSelection();
           boolean isConfig = entity.getTypedValue("com.obviro.redcell.netrestore.Archive_DeployType")
                   .equals(DEPLOY_TYPE);
           // Configuration entries use a separate popup type (GenericPopup) instead of AsyncPopup.
           if (isConfig) {
               executeConfigletDeploy(event);
           } else {
               DeployView view = new DeployView(DeployContext.PRE_SELECTED_IMAGE, getCurrentSelection().get(0), getHandler());
               AsyncPopup popup = new AsyncPopup(
                       getMsg().get(VIEW_MSG_CAT, "deploy.firmware"), 
                       DEPLOY_VIEW_ICON, view);
               getView().display(popup);
           }
       }
   }
   
   public void executeConfigletDeploy(ActionEvent event) {
       // Acts only when something is selected; the view is built with the CONFIGLET type and the
       // PRE_SELECTED_IMAGE context.
       if (getCurrentSelection().size() > 0) {
           DeployView view = new DeployView(IDeployType.CONFIGLET, DeployContext.PRE_SELECTED_IMAGE, getHandler());
           GenericPopup popup = new GenericPopup(
                   getMsg().get(VIEW_MSG_CAT, "deploy.configuration"), 
                   DEPLOY_VIEW_ICON, view);
           getView().display(popup);
       }
   }
   
   /**
    * Only a single selection can show Deploy. A configuration entry always shows it. A firmware
    * entry needs status "Ready" and a non-empty driver name, so "Ready" with an empty driver name
    * gives false.
    */
   public boolean isShowDeploy() {
       if (isSelected() && isSingleSelected()) {
           BeanEntity entity = getSingleSelection();
           boolean isConfig = entity.getTypedValue("com.obviro.redcell.netrestore.Archive_DeployType")
                   .equals(DEPLOY_TYPE);
           if (isConfig) {
               return true;
           }
           boolean isReady = entity.getTypedValue("com.obviro.redcell.netrestore.Archive_Status").equals(READY_STATUS);
           String driverName = (String) entity.getTypedValue("com.obviro.redcell.netrestore.Archive_DriverName");
           return isReady && StringUtils.isNotEmpty(driverName);
       }
       return false;
   }
   
   public void downloadAction(ActionEvent event) {
       @SuppressWarnings("unchecked")
       Map<String, String> suppliers = (Map<String, String>) Registry.getScopedValue(Scope.REQUEST, "CurrentFirmwareSupplierList");
       if (suppliers != null) {
           MenuItem mi = (MenuItem) event.getSource();
           String id = mi.getId();
           // The key starts at the "FirmwareSupplier_" marker in the menu item id, so an id
           // "menu:FirmwareSupplier_3" gives "FirmwareSupplier_3".
           String key = id.substring(id.indexOf("FirmwareSupplier_"));
           String supplierOID = suppliers.get(key);
           ReturnParams result = getService().downloadFirmwareFromSupplier(supplierOID);
           if(result.isSuccess()) {
               // On success, the returned token is used as the job id, and a 600x500 JobViewer
               // shows the download's progress; on failure, nothing is shown.
               String jobId = result.getToken();
               String icon = "/images/contextmenu/disc--arrow.png";
               UIComponent component = Component.panel()
                       .size(600, 500)
                       .style()
                       .padding(5)
                       .end()
                       .add(JobViewer.getViewer(jobId))
                       .build();
               GenericPopup popup = new GenericPopup(
                       getMsg().get(VIEW_MSG_CAT, "downloading.firmware"), 
                       icon, component);
               getView().display(popup);
           }
       }
   }
   
   /**
    * Looks up the value mapped to "FirmwareSupplier_" + id, so id "3" reads key
    * "FirmwareSupplier_3". It returns null when the map is absent, the id is empty or no entry
    * exists.
    */
   public String navigateToURL(String id) {
       @SuppressWarnings("unchecked")
       Map<String, String> suppliers = (Map<String, String>) Registry.getScopedValue(Scope.REQUEST, "CurrentFirmwareSupplierList");
       String url = null;
       if(suppliers != null && StringUtils.isNotEmpty(id)) {
           String key = "FirmwareSupplier_" +id;
           url = suppliers.get(key);
       }
       return url;
   }
   
   private IOSImage getService() {
       if (service == null) {
           service = ServiceFactory.get(IOSImage.class);
       }
       return service;
   }

   /**
    * Opens an empty editor for a firmware image.
    */
   public void newImage(ActionEvent event) {
       OSImageView view = new OSImageView(IDeployType.IMAGE, getHandler());
       AsyncPopup popup = new AsyncPopup(getMsg().get(VIEW_MSG_CAT, "new.firmware"), 
               POPUP_ICON, view);
       getView().display(popup);
   }
   
   /**
    * Same as newImage, but for a configuration entry.
    */
   public void newConfiglet(ActionEvent event) {
       OSImageView view = new OSImageView(IDeployType.CONFIGLET, getHandler());
       AsyncPopup popup = new AsyncPopup(getMsg().get(VIEW_MSG_CAT, "new.configuration"), 
               POPUP_ICON, view);
       getView().display(popup);
   }
   
   @Override
   public void onMessage(Message message) {
       try {
           PayloadAction action = (PayloadAction) message.getPayload();
           // Negative user keys skip the alerts; only DELETE_KEY currently produces one.
           if (message.getUserKey() > -1) {
               switch (message.getUserKey()) {
               case DELETE_KEY:
                   if (action.isSuccess()) {
                       getAlerts().success(getMsg().get(MSG_CAT_MSG, "deleted"));
                   } else {
                       getAlerts().warn(getMsg().get(MSG_CAT_MSG, "notDeleted"));
                   }
                   break;
               default:
                   break;
               }
           }
       } catch (Exception e) {
           // The payload cast sits inside the try, so any failure is logged and does not stop the
           // refresh below.
           LOG.error("Exception thrown processing message:", e);
       }
       // Runs for every message, successful or not, so the list reflects the change either way.
       refresh();
   }

   public void openImage(ActionEvent event) {
       List<BeanEntity> entities = getCurrentSelection();
       // Acts only on exactly one selected entry.
       if (entities != null && entities.size() == 1) {
           String type = (String) getCurrentSelection().get(0).getAttribute("com.obviro.redcell.netrestore.Archive_DeployType").getTypedValue();
           // The deploy type decides both the editor mode and the popup title.
           IDeployType dType = type.equals(DEPLOY_TYPE) ? IDeployType.CONFIGLET : IDeployType.IMAGE;
           OSImageView view = new OSImageView(dType, getCurrentSelection().get(0), getHandler());
           String title = dType == IDeployType.IMAGE ? getMsg().get(VIEW_MSG_CAT,"edit.firmware") : getMsg().get(VIEW_MSG_CAT,"edit.configuration");

           AsyncPopup popup = new AsyncPopup(title, POPUP_ICON, view);
           getView().display(popup);
       }
   }

}
