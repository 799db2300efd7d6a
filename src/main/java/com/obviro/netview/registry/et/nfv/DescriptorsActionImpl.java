/*
 * Handles the menu actions for NFV descriptor lists. Create and edit open a popup editor, and the
 * entity type picks a flat or a tree editor. Branch, discover and stage look up fixed task
 * definitions through the DSI service and run them in a task execution popup. Each run gets a
 * result handler that either refreshes the list or, for stage, goes on to run the deploy task on
 * the created record through doDeploy. Deletes that are not license descriptors go through
 * deleteEntities, and their asynchronous completion comes back through onMessage under DELETE_KEY.
 * The is...Enabled predicates decide which menu items are shown for the current root type and
 * selection.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.app.action.ActionInputAction;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.tasks.ITaskResultHandler;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.common.ContextChangePublisher;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectTreeEditor;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.nfv.INfvTaskDataService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import release.Development;

/**
 * Logic for NFV menu actions.
 *
 */
public class DescriptorsActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

   private static final long serialVersionUID = -2654543515260306874L;

   private static final Log LOG = LoggerUtil.getLog(DescriptorsActionImpl.class);

   /**
    * Module id that DescriptorsMenuLocator registers this class under; every menu item it builds
    * names this id so its render and action methods are called here.
    */
   public static final String FACTORY_ID = "nfvDescriptorMenuAction";

   //Listener key for the delete job completion
   private static final int DELETE_KEY = 1;

   //Only allow user to create an arbitrary object for those models
   private static List<String> creatableNfvTypes = Lists.newArrayList(
         "NFV-PnfDescriptor",
         "NFV-VnfDescriptor",
         "NFV-MonitoringAttributeDescriptor",
         "NFV-NetworkServiceDescriptor",
         "NFV-LicenseDescriptor",
         "NFV-LicenseAccount");

   /**
    * Category used with msg.get for the icon, error and notification texts of these actions.
    */
   public static final String MSG_CATEGORY = "nfv.action";

   /**
    * One message bundle, loaded for the network service descriptor type, is shared by every action
    * here, including those on other descriptor types.
    */
   IMessages msg = MessageFactory.loadByType("NFV-NetworkServiceDescriptor");

   /**
    * Stays null until getNfvService fills it on first use.
    */
   INfvTaskDataService nfvService;

   /**
    * Filled lazily by getDSIService, which every task definition and record lookup here goes
    * through.
    */
   IDSIService dsiService;

   /**
    * Creates an entity of the root type: monitoring attribute descriptors, license descriptors and
    * license accounts get the flat BeanObjectEditor, and every other type gets the tree editor.
    */
   public void onNew(ActionEvent event) {
      // A non-null parent type key is needed here, since et.equals would throw on null;
      // isCreateEnabled returns false in that case.
      String et = getHandler().getParentTypeKey();
      
      if (!et.equals("NFV-MonitoringAttributeDescriptor")
              && !et.equals("NFV-LicenseDescriptor")
              && !et.equals("NFV-LicenseAccount")) {
         BeanObjectTreeEditor editor = BeanObjectTreeEditor.create(et, getHandler());
         // The title is filled with the type's display name and the selected item's _name
         // attribute, which becomes an empty string when nothing is singly selected.
         showPopupAsync(msg.fetch("nfv.action.edit", new String[] {
                 NVManager.getInstance().getBeanInfo(et).getName(), getName(et)
         }), msg.get(MSG_CATEGORY, "icon"), editor);
      } else {
         BeanObjectEditor editor = BeanObjectEditor.create(et, getHandler());
         showPopupAsync(msg.fetch("nfv.action.edit", new String[] {
                 NVManager.getInstance().getBeanInfo(et).getName(), getName(et)
         }), msg.get(MSG_CATEGORY, "icon"), editor);
      }
   }
   
   /**
    * Opens an editor on the selected entity; only the monitoring attribute descriptor uses the
    * flat editor here, so license types created flat in onNew are edited in the tree editor.
    */
   public void onEdit(ActionEvent event) {
      // The oid comes from the first selected entity and the type from getSingleSelection; with
      // exactly one item selected, as isEditEnabled requires, both refer to the same entity.
      String oid = getCurrentSelection().get(0).getEntityID();
      String et = getSingleSelection().getEntityType();
      
      if (et.equals("NFV-MonitoringAttributeDescriptor")) {
    	  BeanObjectEditor editor = BeanObjectEditor.create(et, oid, getHandler());
         showPopupAsync(msg.fetch("nfv.action.edit", new String[] {
        		 NVManager.getInstance().getBeanInfo(et).getName(), getName(et)
         }), msg.get(MSG_CATEGORY, "icon"), editor);
      } else {
         //Default to treetable for other nfv types
         BeanObjectTreeEditor editor = BeanObjectTreeEditor.create(et, oid, getHandler());
         showPopupAsync(msg.fetch("nfv.action.edit", new String[] {
        		 NVManager.getInstance().getBeanInfo(et).getName(), getName(et)
         }), msg.get(MSG_CATEGORY, "icon"), editor);
      }
   }

   /**
    * With zero or several items selected the method returns without doing anything.
    */
   public void onBranch(ActionEvent event) {
      //Only allows one to be branched at once
      if(this.getCurrentSelection().size() == 1) {
         // The task definition is looked up by a fixed oid on every call; a null result means it
         // is not in inventory, so the user gets an error instead of a popup.
         BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::T7P2fbdNkJk3G03");
         if(task == null) {
            Notify.getInstance().error(msg.get(MSG_CATEGORY, "branch.error"));
            return;
         }
         //This will show the task execution results window for this one item on the list
         String et = getSingleSelection().getEntityType();
         String key = "nfv.action.vnf_branch";
         // The title takes the selected item's _name and _version attribute values; either is an
         // empty string when no attribute matches.
         String title = msg.fetch( key, new String[] {getName(et), getVersion()});
         //We want process results and refresh tree upon results
         DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this.getCurrentSelection(), task, new RefreshTaskResultHandler(getHandler()), true, true);
         getView().display(new AsyncPopup(title, null, taskView));
      }
   }

   /**
    * Unlike the other task actions, discover needs no selection; it runs the task for the NFV-VIM
    * entity type instead of on selected targets.
    */
   public void onDiscover(ActionEvent event) {
      BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::gIg48N9WkJk3G03");
      if(task == null) {
      Notify.getInstance().error(msg.get(MSG_CATEGORY, "discover.error"));
          return;
      }
      //Run it with no targets, update the list upon completion
      showPopupAsync(msg.get(MSG_CATEGORY, "discover"), null,
              ActionInputAction.executeAction(task, "NFV-VIM", new RefreshTaskResultHandler(getHandler())));
   }
   
   /**
    * Runs the VNF stage task on the single selected descriptor; VnfStageTaskResultsHandler then
    * passes the created record to doDeploy.
    */
   public void onStageVnf(ActionEvent event) {
     if(this.getCurrentSelection().size() == 1) {
         BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VNFD-STAGE");
         if(task == null) {
         Notify.getInstance().error(msg.get(MSG_CATEGORY, "stage.error"));
             return;
         }
         //This will show the task execution results window for this one item on the list
         String et = getSingleSelection().getEntityType();
         String key = "nfv.action.vnf_stage";
         String title = msg.fetch( key, new String[] {getName(et)});
         //We want process results and deploy the created record upon results
         DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this.getCurrentSelection(), task, new VnfStageTaskResultsHandler(), true, true);
         getView().display(new AsyncPopup(title, null, taskView));
      }
   }
   
   /**
    * Same flow as onStageVnf, but with the NSD stage task, and NsdStageTaskResultsHandler deploys
    * the created network service record.
    */
   public void onStageNsr(ActionEvent event) {
      if(this.getCurrentSelection().size() == 1) {
         BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSD-STAGE");
         if(task == null) {
            Notify.getInstance().error(msg.get(MSG_CATEGORY, "stage.error"));
            return;
         }
         //This will show the task execution results window for this one item on the list
         String et = getSingleSelection().getEntityType();
         String key = "nfv.action.service_stage";
         String title = msg.fetch( key, new String[] {getName(et)});
         //We want process results and deploy the created record upon results
         DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this.getCurrentSelection(), task, new NsdStageTaskResultsHandler(), true, true);
         getView().display(new AsyncPopup(title, null, taskView));
      }
   }

   //Runs the deploy task against the record created by a stage task
   private void doDeploy(ActionExecResult result, String entityType){
      // The network service record type selects the network service deploy task; any other value,
      // such as the VNF record type from VnfStageTaskResultsHandler, selects the VNF deploy task.
      BeanEntity task;
      if (entityType == "NFV-NetworkServiceRecord") {
    	  //Get task definition for Network Service Record deploy
          task =  getDSIService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NETWORK-SERVICE-DEPLOY");
      } else {
          //Get task definition for VNF record deploy
          task =  getDSIService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VNF-DEPLOY");
      }

      //This is the record entity which was created
      BeanEntity target = getDSIService().getEntityByID(entityType, null, result.getTargetOid());

      // If either the deploy task or the new record is missing, nothing runs and the user sees the
      // deploy error.
      if( (task != null) && (target != null)){
         //Run the deploy task with it selected
         List<BeanEntity> targets = Lists.newArrayList(target);
         //We want process results and refresh tree upon results
         DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this,
                 targets,
                 task,
                 new RefreshTaskResultHandler(getHandler()),
                 true,
                 true);
         // The popup title is the task definition's name attribute.
         getView().display(new AsyncPopup(task.getValue("name"), null, taskView));
      }
      else{
         Notify.getInstance().error(msg.get(MSG_CATEGORY, "deploy.error.2"));
      }

   }

   /**
    * Result handler for the NSD stage task. It keeps the results map that the execution view hands
    * over and, in executeResults, publishes a context change and deploys the created network
    * service record. validateResults and isValid accept everything, and isResultsReady becomes
    * true only after setResults has been called.
    */
   class NsdStageTaskResultsHandler implements ITaskResultHandler {

      protected Map<String, ActionExecResult> results;

      protected String status = "";

      protected String actionName = "Deploy";

      public NsdStageTaskResultsHandler() {}

      @Override
      public boolean validateResults(List<BeanEntity> targets) {
         boolean success = true;
         return success;
      }

      /**
       * Make deploy task and run it against the network service record which was created
       *
       * @param targets
       */
      @Override
      public void executeResults(List<BeanEntity> targets) {
         ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());

         // Only the first result's target is deployed; this needs setResults to have supplied a
         // non-empty map, otherwise the iterator throws.
         doDeploy(results.values().iterator().next(), "NFV-NetworkServiceRecord");
      }

      @Override
      public String getActionName() {
         return actionName;
      }

      @Override
      public String getStatus() {
         return status;
      }

      @Override
      public boolean isValid() {
         return true;
      }

      @Override
      public boolean isResultsReady() {
         return results != null;
      }

      @Override
      public void setResults(Map<String, ActionExecResult> results) {
         this.results = results;
      }

      @Override
      public String getResultsContent() {
         // Content is returned only for exactly one result; with none or several, or if reading
         // the result throws, the method returns null.
         if (results != null && results.size() == 1) {
            try {
               ActionExecResult result = results.values().iterator().next();
               return result.getResult();
            } catch (Exception e) {}
         }
         return null;
      }
   }

   /**
    * Same contract as NsdStageTaskResultsHandler, but the record handed to doDeploy is looked up
    * as a VNF record, which makes doDeploy pick the VNF deploy task.
    */
   class VnfStageTaskResultsHandler implements ITaskResultHandler {

      protected Map<String, ActionExecResult> results;

      protected String status = "";

      protected String actionName = "Deploy";

      public VnfStageTaskResultsHandler() {}

      @Override
      public boolean validateResults(List<BeanEntity> targets) {
         boolean success = true;
         return success;
      }

      /**
       * Make deploy task and run it against the VNFR object which was created
       *
       * @param targets
       */
      @Override
      public void executeResults(List<BeanEntity> targets) {
         ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());

         doDeploy(results.values().iterator().next(), "NFV-VnfRecord");
      }

      @Override
      public String getActionName() {
         return actionName;
      }

      @Override
      public String getStatus() {
         return status;
      }

      @Override
      public boolean isValid() {
         return true;
      }

      @Override
      public boolean isResultsReady() {
         return results != null;
      }

      @Override
      public void setResults(Map<String, ActionExecResult> results) {
         this.results = results;
      }

      @Override
      public String getResultsContent() {
         if (results != null && results.size() == 1) {
            try {
               ActionExecResult result = results.values().iterator().next();
               return result.getResult();
            } catch (Exception e) {}
         }
         return null;
      }
   }

   /**
    * Result handler that ignores task results: it reports them ready at once, discards whatever
    * setResults gets, and in executeResults reloads the given data source and publishes a context
    * change.
    */
   class RefreshTaskResultHandler implements ITaskResultHandler {

      IDataSourceHandler<List<BeanEntity>> handler;

      protected String status = "";

      protected String actionName;

      public RefreshTaskResultHandler(IDataSourceHandler<List<BeanEntity>> handler) {
         this.handler = handler;
      }

      @Override
      public boolean validateResults(List<BeanEntity> targets) {
         boolean success = true;
         return success;
      }

      @Override
      public void executeResults(List<BeanEntity> targets) {
         // With a null handler nothing happens, not even the context change publish.
         if (handler != null) {
            handler.refresh();
            ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());
         }
      }

      @Override
      public String getActionName() {
         return actionName;
      }

      @Override
      public String getStatus() {
         return status;
      }

      @Override
      public boolean isValid() {
         return true;
      }

      @Override
      public boolean isResultsReady() {
         return true;
      }

      @Override
      public void setResults(Map<String, ActionExecResult> results) {

      }

      @Override
      public String getResultsContent() {
         return null;
      }
   }


   /**
    * Deletes the selection in one of two ways. License descriptors are deleted by running the
    * delete task on the whole selection. Any other type is deleted by deleteEntities, and its
    * result arrives later through onMessage.
    */
   public void onDelete(ActionEvent event) {
      List<BeanEntity> entities = this.getCurrentSelection();
      if (entities != null && entities.size() > 0) {
         // Only the first entity's type decides the path, so a mixed selection follows its first
         // item.
         if(entities.get(0).getEntityType().contentEquals("NFV-LicenseDescriptor")){
            //This is the LicenseDescriptor delete method, which uses the task runner

            //Get Task Definition for TaskRunner Delete
            BeanEntity task =  getDSIService().getEntityByID("RC-TaskDef", null, "com.obviro.redcell.inventory.task.TaskDefinition::LICENSE_DESCRPTOR_DELETE_RUNNER");

            //This is the descriptor entity to delete
            BeanEntity target = entities.get(0);

            if( (task != null) && (target != null)){
               //Run the delete task with the selection
               //We want process results and refresh tree upon results
               DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this,
                       getCurrentSelection(),
                       task,
                       new RefreshTaskResultHandler(getHandler()),
                       true,
                       false);

               getView().display(new AsyncPopup(task.getValue("name"), null, taskView));
            }
            else{
               // A missing task definition is reported with the deploy.error.2 message text.
               Notify.getInstance().error(msg.get(MSG_CATEGORY, "deploy.error.2"));
            }


         }
         else{
            //Needs to be last item (or last one in group) detected to refresh tree
         if(entities.size() == 1) {
            NVManager.getInstance().getSummary().get(entities.get(0).getEntityID());
         }
         // The selection is mapped to oids and deleted in one call under the first entity's type;
         // the returned token identifies the asynchronous job.
         ReturnParams params = ServiceFactory.get(IDSIService.class).deleteEntities(entities.get(0).getEntityType(),
                 Functions.foreach(entities, EntityFunctions.toOid()));
         // An error alert is shown, but the completion listener below is still registered with the
         // returned token.
         if(params.hasError()){
            this.getAlerts().error(params.getResponse().getMessage());
         }
         // Registers this action for the job's completion message under DELETE_KEY, which
         // onMessage switches on to report success or failure.
         getListenerFactory().registerJobComplete(params.getToken(), this, DELETE_KEY, false);

      }}
   }


   /**
    * Returns the entity name of the selected item
    * @return
    */
   private String getName(String entityType) {
      // Returns the value of the first attribute whose name ends with _name, in the attribute
      // map's iteration order. It returns an empty string when getSingleSelection is null or no
      // attribute matches.
      BeanEntity entity = getSingleSelection();
      if(entity != null) {
     	 for(BeanAttribute attribute: entity.getAttributes().values()) {
            if(attribute.getName().endsWith("_name")) {
               return attribute.getValue();
            }
         }
      }
      return "";
   }

   /**
    * Returns the version of the selected item, used for branch task
    * @return
    */
   private String getVersion() {
      // Same search as getName with the _version suffix, so the result is the empty string when
      // nothing matches.
      BeanEntity entity = getSingleSelection();
      if(entity != null) {
         for(BeanAttribute attribute: entity.getAttributes().values()) {
            if(attribute.getName().endsWith("_version")) {
               return attribute.getValue();
            }
         }
      }
      return "";
   }

   /**
    * Edit is only enabled if a single item is selected
    *
    * @return
    */
   public boolean isEditEnabled() {

      if (!isSingleSelected()) {
         return false;
      }
      return true;
   }

   /**
    * IF a root node is displayed the create is enabled
    *
    * @return
    */
   public boolean isCreateEnabled() {
      // Without a handler or a parent type there is no root to create under, so the item is
      // hidden.
      if (getHandler() == null || getHandler().getParentTypeKey() == null) {
         return false;
      }

      // Unless Development.isEnabled is set, only the types listed in creatableNfvTypes may be
      // created; for example NFV-VnfRecord would be refused.
      if (!Development.isEnabled && !creatableNfvTypes.contains(getHandler().getParentTypeKey())) {
         return false;
      }
      return true;
   }

   /**
    * Discover is enabled for VNFDs only
    */
   public boolean isDiscoverVnfdEnabled() {
      // Discover is offered only when the root type is the VNF descriptor, whatever is selected.
      if (getHandler() == null || getHandler().getParentTypeKey() == null) {
         return false;
      }
      String type = getHandler().getParentTypeKey();
      if ("NFV-VnfDescriptor".equals(type)) {
         return true;
      }
      return false;
   }

   /**
    * Branch is enabled for items in vnfd
    */
   public boolean isBranchVnfdEnabled() {
      //at least one must be selected
      if (getHandler() == null || getHandler().getCurrentSelection().size() <= 0 || getHandler().getParentTypeKey() == null) {
         return false;
      }
      // Branch needs a non-empty selection under the VNF descriptor root, yet onBranch acts only
      // when exactly one item is selected.
      String type = getHandler().getParentTypeKey();
      if ("NFV-VnfDescriptor".equals(type)) {
         return true;
      }
      return false;
   }

   /**
    * Stage VNF is enabled for items in Vnfd
    * This creates a VNFR object, and auto-deploy it
    */
   public boolean isStageVnfEnabled() {
      //at least one must be selected
      if (getHandler() == null || getHandler().getCurrentSelection().size() <= 0 || getHandler().getParentTypeKey() == null) {
         return false;
      }
      // Same test as isBranchVnfdEnabled; onStageVnf likewise acts only on a single selected item.
      String type = getHandler().getParentTypeKey();
      if ("NFV-VnfDescriptor".equals(type)) {
         return true;
      }
      return false;
   }

   /**
    * Stage NSR is enabled for items in NSD
    * This creates an NSR object, and auto-deploy it
    */
   public boolean isStageNsrEnabled() {
      //at least one must be selected
      if (getHandler() == null || getHandler().getCurrentSelection().size() <= 0 || getHandler().getParentTypeKey() == null) {
         return false;
      }
      // Differs from the VNF checks only in requiring the network service descriptor root.
      String type = getHandler().getParentTypeKey();
      if ("NFV-NetworkServiceDescriptor".equals(type)) {
         return true;
      }
      return false;
   }

   /**
    * Delete is enabled if something is selected
    *
    * @return
    */
   public boolean isDeleteEnabled() {
      //at least one must be selected
      if (getHandler() == null || getHandler().getCurrentSelection().size() <= 0 || getHandler().getParentTypeKey() == null) {
         return false;
      }
      // Delete is offered under any root type once something is selected.
      return true;
   }

   @Override
   public void onMessage(Message message) {
      try {
         PayloadAction action = (PayloadAction) message.getPayload();
         if (message.getUserKey() > -1) {
            switch (message.getUserKey()) {
               case DELETE_KEY:
                  if (action.isSuccess()) {
                     this.getAlerts(message).success(msg.get(MSG_CATEGORY, "deleted"));
                     ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());
                  } else {
                     this.getAlerts(message).error(msg.get(MSG_CATEGORY, "deleted.error") + " " + action.getError().getMessage());
                  }
                  this.refresh();
                  break;
            }
         }
      } catch (Exception e) {
         // Any failure, such as a payload that is not a PayloadAction, is only printed to standard
         // error.
         e.printStackTrace();
      }
   }

   @Override
   public void refresh() {
      // Each refresh publishes a context change after the base refresh, so a successful delete
      // ends up publishing twice: once in onMessage and once here.
      super.refresh();
      ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());
   }


   /**
    * The service is looked up through ServiceFactory on the first call, and the cached field is
    * returned after that.
    */
   private INfvTaskDataService getNfvService() {
      if (nfvService == null) {
         nfvService = ServiceFactory.get(INfvTaskDataService.class);
      }
      return nfvService;
   }

   /**
    * Same lazy lookup for the DSI service that resolves every task definition and record here.
    */
   private IDSIService getDSIService() {
      if (dsiService == null) {
         dsiService = ServiceFactory.get(IDSIService.class);
      }
      return dsiService;
   }
}
