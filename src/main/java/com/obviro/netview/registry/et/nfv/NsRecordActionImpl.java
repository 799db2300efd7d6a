/*
 * Provides the menu actions and button-enablement checks for NFV network service descriptor and
 * record entities. Most onX handlers look up a task definition entity by a fixed ID through the
 * lazily obtained DSI service. When the lookup returns null they show an error notification;
 * otherwise they open an async popup holding a task execution view. Task completion is handled by
 * one of two inner result handlers: one refreshes the data source handler and publishes a context
 * change, the other chains NSD staging into a deploy task for the staged record. The isXEnabled
 * methods gate buttons on the handler's selection and, for lifecycle operations, on the record's
 * numeric status attribute. onMessage reacts only to delete results.
 */
package com.obviro.netview.registry.et.nfv;

import com.obviro.netview.app.action.ActionInputAction;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.tasks.ITaskResultHandler;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.messaging.common.ContextChangePublisher;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectTreeEditor;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.nfv.INfvTaskDataService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.rest.nfv.api.lifecycle.LifecycleEventType;
import com.obviro.rest.nfv.api.record.NetworkServiceStatus;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

/**
 * Serves both as the menu action for the entity browser and as a listener for topic messages,
 * whose delete results are handled in onMessage.
 */
public class NsRecordActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
	
	private static final long serialVersionUID = -2654543515260306874L;
	private static final Log LOG = LoggerUtil.getLog(NsRecordActionImpl.class);
	
	public static final String FACTORY_ID = "nsrMenuAction";
	
	/**
	 * User key that onMessage treats as a delete result; messages with any other key are ignored.
	 */
	private static final int DELETE_KEY = 1;
	/**
	 * Category passed to every msg lookup; onEdit appends ".edit" and uses fetch with arguments
	 * instead.
	 */
	public static final String MSG_CATEGORY = "nfv.action";
	 
	/**
	 * Loaded once per instance, when the instance is created, and used for all notification and
	 * popup texts.
	 */
	IMessages msg = MessageFactory.loadByType("NFV-NetworkServiceDescriptor");
	/**
	 * Stays null until getNfvService first runs; only that getter assigns it.
	 */
	INfvTaskDataService nfvService;
	/**
	 * Stays null until getDSIService first runs; every task-definition lookup in this class goes
	 * through that getter.
	 */
	IDSIService dsiService;
	
	
	/**
	 * Stage an NSD and then launch deployment of the resulting NSR.
	 */
	public void onNew(ActionEvent event)
	{
		// Staging definition; its result handler later launches the NSR deploy task through
		// doDeploy.
		String taskDefinition = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSD-STAGE";
		BeanEntity task = this.getDSIService().getEntityByID( "RC-TaskDef", null, taskDefinition);
		if(task == null){
			Notify.getInstance().error(msg.get(MSG_CATEGORY,"stage.error"));
			return;
		}
		
		// Uses the ActionInputAction overload with a trailing false, unlike the NSD branch of
		// onDeploy, and passes no icon.
		this.showPopupAsync( 
				msg.get(MSG_CATEGORY, "deploy"), 
				null,
				ActionInputAction.executeAction(task, "NFV-NetworkServiceDescriptor", new NsdDeployTaskResultHandler(), false));
		
		
	}
		
	
	/**
	 * Launch the object editor for the selected entity.
	 */
	public void onEdit(ActionEvent event){
		
		// Calls get(0) on the selection, so this throws on an empty selection; isEditEnabled
		// allows this action only when exactly one entity is selected.
		String oid = getCurrentSelection().get(0).getEntityID();
		String et = getSingleSelection().getEntityType();
		
		this.showPopupAsync( 
	            msg.fetch(MSG_CATEGORY + ".edit", new String[]{	
	            		NVManager.getInstance().getBeanInfo(et).getName(), 
	            		getName(et)}),
	            msg.get(MSG_CATEGORY, "icon"),
	            BeanObjectTreeEditor.create(et, oid, getHandler()));
	}
	
	/**
	 * Execute the launch of Deploy for NSD or NSR 
	 * Launch the launch NSD tabs if deploying an NSD without an NSR
	 */
	public void onDeploy(ActionEvent event){
		
		// The first selected entity decides the flow. For example, an NFV-NetworkServiceRecord
		// selection picks the NETWORK-SERVICE-DEPLOY definition, while an NSD selection picks
		// NSD-STAGE.
		String et = getCurrentSelection().get(0).getEntityType();
		String taskdefId = getCurrentSelection().get(0)
				.getEntityType().equals("NFV-NetworkServiceDescriptor") 
				? "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSD-STAGE"
				: "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NETWORK-SERVICE-DEPLOY";
		// This lookup only checks that the chosen definition exists; a null result shows
		// deploy.error and nothing is launched.
		BeanEntity task = this.getDSIService().getEntityByID( "RC-TaskDef", null, taskdefId);
		
		if(task == null){
			Notify.getInstance().error(msg.get(MSG_CATEGORY,"deploy.error"));
		} else {
			try{
				/*
				 * NSD - Launch Staging
				 */
				if(et.equals("NFV-NetworkServiceDescriptor")){

					// An NSD selection starts staging, and NsdDeployTaskResultHandler then chains
					// into doDeploy for the record it produces.
					this.showPopupAsync( 
							msg.get(MSG_CATEGORY, "deploy"), 
							null,
							ActionInputAction.executeAction(task, "NFV-NetworkServiceDescriptor",new NsdDeployTaskResultHandler()));
					
				
				} else if(et.equals("NFV-NetworkServiceRecord")){
		
					/*
					 * NSR Launch Deploy
					 */
					BeanEntity taskBean = this.getDSIService().getEntityByID( "RC-TaskDef",	null, "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NETWORK-SERVICE-DEPLOY");
					// For an NSR, the deploy definition is fetched again into taskBean, and the
					// whole current selection becomes the targets. An entity type other than NSD
					// or NSR passes the lookup but opens nothing.
					DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this, this.getCurrentSelection(), taskBean,
							new RefreshTaskResultHandler(this.getHandler()),
							true, true );
					getView().display(new AsyncPopup(task.getValue("name"),null,taskView));
				}
			} catch(RuntimeException t){
				// A RuntimeException thrown while building or showing the popup is reported
				// through the alerts with its message.
				this.getAlerts().error(t.getMessage());
			}
		}
	}
		
	/**
	 * Launch the task view for network service discovery
	 */
	public void onDiscover(ActionEvent event){
		// Discovery does not depend on the selection, so the task view below gets null targets.
		String taskDefinition = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NETWORK-SERVICE-DISCOVER";
		BeanEntity task = this.getDSIService().getEntityByID( "RC-TaskDef",	null, taskDefinition);
		
		if(task == null){
			Notify.getInstance().error(msg.get(MSG_CATEGORY,"discover.error"));
		} else {
			try{
				DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this, null, task,
						new RefreshTaskResultHandler(this.getHandler()),
						true, true );

				getView().display(new AsyncPopup(task.getValue("name"),null,taskView));
			} catch(RuntimeException t){
				this.getAlerts().error(t.getMessage());
			}
		}
		
	}
		
	/**
	 * Do a scale in operation from an NSR
	 */
	public void onScaleIn(ActionEvent event){
		// Like the other lifecycle handlers, this delegates to launchTask; the matching isXEnabled
		// check gates it on the record status.
		launchTask("com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSR-SCALE_IN");
	}
	
	/**
	 * Do a scale out operation from an NSR
	 */
	public void onScaleOut(ActionEvent event){
		launchTask("com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSR-SCALE_OUT");
	}
	
	/**
	 * Run diagnostics for an NSR
	 */
	public void onDiagnostics(ActionEvent event){
		launchTask("com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSR-DIAGNOSTICS");
	}
	
	/**
	 * Heal the NSR
	 */
	public void onHeal(ActionEvent event){
		launchTask("com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSR-HEAL");
	}
	
	/**
	 * Upgrade the NSR
	 */
	public void onUpgrade(ActionEvent event){
		launchTask("com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSR-UPGRADE");
	}
	
	/**
	 * Recover the NSR
	 */
	public void onRecovery(ActionEvent event){
		launchTask("com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSR-RECOVERY");
	}
	
	/**
	 * Shutdown the NSR
	 */
	public void onShutdown(ActionEvent event){
		launchTask("com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NSR-SHUTDOWN");
	}
	
	/**
	 * Launches the given task definition against the current selection and refreshes the browser
	 * when the task finishes. A missing definition shows deploy.error whichever operation was
	 * requested.
	 */
	public void launchTask(final String taskDefinition) {
		BeanEntity task = this.getDSIService().getEntityByID( "RC-TaskDef",	null, taskDefinition);
		
		if(task == null){
			Notify.getInstance().error(msg.get(MSG_CATEGORY,"deploy.error"));
		} else {
			// Unlike onDeploy and onDiscover, this path does not catch RuntimeException.
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this, this.getCurrentSelection(), task,
					new RefreshTaskResultHandler(this.getHandler()),
					true, true );

			getView().display(new AsyncPopup(task.getValue("name"),null,taskView));
		}
	}
	
	/**
	 * Launch the task view for deploying the service links of the selection.
	 */
	public void onDeployLinks(ActionEvent event){
		
		// Targets the whole current selection with no entity-type check.
		String taskdefId = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-SERVICE-LINK-DEPLOY";
		BeanEntity taskBean = this.getDSIService().getEntityByID( "RC-TaskDef",	null, taskdefId);
		if(taskBean == null){
			Notify.getInstance().error(msg.get(MSG_CATEGORY,"deploy.error"));
		} else {
			try{
				// Uses the constructor without the action argument and passes a null result
				// handler, unlike every other task view here.
				DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), taskBean,
						null, true,
						true );

				this.getView().display(new AsyncPopup(taskBean.getValue("name"),null,taskView));
			} catch(RuntimeException t){
				this.getAlerts().error(t.getMessage());
			}
		}
	}
	

	/**
	 * Called only from NsdDeployTaskResultHandler.executeResults once staging has finished. It
	 * loads the deploy definition and the entity whose ID is the staging result's target OID.
	 */
	private void doDeploy(ActionExecResult result, String entityType) {
		BeanEntity task = this.getDSIService().getEntityByID( "RC-TaskDef",
				null,
				"com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NETWORK-SERVICE-DEPLOY");
		
		BeanEntity target = this.getDSIService().getEntityByID( entityType, null, result.getTargetOid());
		
		// If either the definition or the staged entity is missing, the error shown is
		// deploy.error.2 rather than deploy.error.
		if(task == null || target == null){
			Notify.getInstance().error(msg.get(MSG_CATEGORY,"deploy.error.2"));
		} else {
		
			// The task view takes a list, so the single staged entity is wrapped in a one-element
			// list.
			List<BeanEntity> targets = Lists.newArrayList(target);
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this, targets, task,
					new RefreshTaskResultHandler(this.getHandler()),
					true, true );

			this.getView().display(new AsyncPopup(task.getValue("name"),null,taskView));
		}
		
	}

	/**
	 * Task result handler for showing a launch popup for Individual NSR deployment
	 */
	class NsdDeployTaskResultHandler implements ITaskResultHandler {

		/**
		 * Null until the task framework calls setResults; isResultsReady reports exactly that.
		 */
		protected Map<String, ActionExecResult> results;
		protected String status = "";
		/**
		 * Fixed to "Deploy" and returned unchanged by getActionName.
		 */
		protected String actionName = "Deploy";
		
		public NsdDeployTaskResultHandler(){

		}

		/**
		 * Accepts any targets; nothing is checked before executeResults.
		 */
		@Override
		public boolean validateResults(List<BeanEntity> targets) {

			boolean success = true;
			
			return success;
		}

		
		@Override
		public void executeResults(List<BeanEntity> targets) {
			// Publishes the context change before chaining, so other views update even if the
			// deploy launch then fails.
			ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());
			// Expects results to hold at least one entry and uses only the first one, in the map's
			// iteration order.
			NsRecordActionImpl.this.doDeploy(results.values().iterator().next(), "NFV-NetworkServiceRecord");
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
			// Checks the EXECUTE permission on "NFV:NsrDeploy" for the first authentication
			// returned by the auth provider.
			boolean hasPermission = PermissionManager.hasPermission(AdapterFactory.getAuthProvider().getAuthentication().get(0), "NFV:NsrDeploy", FunctionalPerm.Permission.EXECUTE);
			return hasPermission;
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
			// Content is returned only for exactly one result. For example, a map holding two
			// results gives null, just as a null map does.
			if(results == null || results.size() != 1){
				return null;
			} 
			// Any exception while reading the single result gives null content instead of
			// propagating.
			try{
				ActionExecResult r = results.values().iterator().next();
				return r.getResult();
			} catch(Exception e){
				return null;
			}
		}
		
	}

	/**
	 * Task result handler for refreshing an object browser
	 */
	class RefreshTaskResultHandler implements ITaskResultHandler {

		/**
		 * May be null when the action has no data source handler; executeResults then does
		 * nothing.
		 */
		IDataSourceHandler<List<BeanEntity>> handler;
		protected String status = "";
		/**
		 * Never assigned in this class, so getActionName returns null.
		 */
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
			// Refreshes the browser first and then publishes the context change; neither happens
			// when handler is null.
			if(handler != null){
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
			// Always valid with no permission check, unlike NsdDeployTaskResultHandler.
			return true;
		}

		@Override
		public boolean isResultsReady() {
			// Always reports results as ready, and setResults discards what it receives.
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
	 * Launch the task view for undeploying the selected NSR
	 */
	public void onUndeploy(ActionEvent event)
	{	
		// With an empty selection this does nothing and shows no message.
		if(this.getCurrentSelection().size() > 0){
			String taskDef = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NETWORK-SERVICE-UNDEPLOY";
			BeanEntity task = this.getDSIService().getEntityByID( "RC-TaskDef",
					null,
					taskDef
					);
			if(task == null){
				Notify.getInstance().error(msg.get(MSG_CATEGORY,"undeploy.error"));
			} else {
				// The last flag is false here and in onDelete, while the deploy and lifecycle
				// views pass true.
				DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this, this.getCurrentSelection(), task,
						
						new RefreshTaskResultHandler(this.getHandler()),
						true, false );

				getView().display(new AsyncPopup(task.getValue("name"),null,taskView));
			}
		}
	}
	
	/**
	 * Launch the task view for deleting the NSR
	 */
	public void onDelete(ActionEvent event)
	{
		
		if(this.getCurrentSelection().size() > 0){
			String taskDef = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-NETWORK-SERVICE-DELETE";
			BeanEntity task = this.getDSIService().getEntityByID( "RC-TaskDef",
					null,
					taskDef
					);
			// Logs the first selected ID before the definition is checked, so this is logged even
			// when the lookup fails.
			LOG.debug("Deleting - " + this.getCurrentSelection().get(0).getEntityID());
			if(task == null){
				Notify.getInstance().error(msg.get(MSG_CATEGORY,"delete.error"));
			} else {
				DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this, this.getCurrentSelection(), task,
						new RefreshTaskResultHandler(this.getHandler()),
						true, false );

				getView().display(new AsyncPopup(task.getValue("name"),null,taskView));
			}
			
		}
	}
	
	
	
	
	/*
	 * Get the name of the selected entity from its first attribute ending in "_name"
	 */
	private String getName(final String entityType) {
		// Returns the value of the first attribute whose name ends in "_name", in the attribute
		// map's iteration order. Returns "" when nothing is singly selected or no attribute
		// matches.
		BeanEntity entity = this.getSingleSelection();
		if(entity != null){
			for(BeanAttribute ba : entity.getAttributes().values()){
				if(ba.getName().endsWith("_name"))
				 return ba.getValue();
			}
		} 
		return "";
	}
	
	/*
	 * Button functionality tests
	 */
	
	public boolean isCreateEnabled(){
		// Needs only a handler with a parent type key; the selection is not consulted.
		if(this.getHandler() != null && this.getHandler().getParentTypeKey() != null){
			return true;
		}
		return false;
	}
	
	public boolean isEditEnabled(){
		if(!isSingleSelected()){
			return false;
		}
		
		return true;
	}
	
	public boolean isDeployEnabled(){
		// Needs a non-empty selection on the handler; isValidOperation then also requires a single
		// NSR whose status allows INSTANTIATE.
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.INSTANTIATE);
		} 
		return false;
	}
	
	public boolean isDeployLinksEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			BeanEntity entity = this.getSingleSelection();
			// Only a single NFV-NetworkServiceRecord qualifies; a multi-selection or an NSD
			// returns false.
			if(entity != null && entity.getEntityType().contentEquals("NFV-NetworkServiceRecord")){
				BeanAttribute attr = entity.getAttribute("com.obviro.nfv.record.inventory.NsRecordBean_statusValue");
				if(attr != null){
					String val = attr.getValue();
					try {
						// Enabled only when the parsed status resolves to NORMAL. A non-numeric
						// value throws NumberFormatException, which is caught and gives false.
						NetworkServiceStatus status = NetworkServiceStatus.resolve(Integer.parseInt(val));
						return NetworkServiceStatus.NORMAL.equals(status);
					} catch(Exception e){
						return false;
					}
				} 
			} 
			return false; 
		} else {
			return false;
		}
	}
	
	public boolean isDeleteEnabled(){
		// Needs a selection and a parent type key but checks no record status, unlike undeploy and
		// the lifecycle operations.
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0 && this.getHandler().getParentTypeKey() != null){
			return true;
		} 
		return false;
	}
	
	public boolean isDiscoverEnabled(){
		if(this.getHandler() != null && this.getHandler().getParentTypeKey() != null){
			return true;
		} 
		return false;
	}
	
	public boolean isUndeployEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.TERMINATE);
		} 
		return false;
	}
	
	public boolean isScaleInEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.SCALE_IN);
		} 
		return false;
	}
	
	public boolean isScaleOutEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.SCALE_OUT);
		} 
		return false;
	}
	
	public boolean isDiagnosticsEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.DIAGNOSTICS);
		} 
		return false;
	}
	
	public boolean isHealEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.HEAL);
		} 
		return false;
	}
	
	public boolean isRecoveryEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.DISASTER_RECOVERY);
		} 
		return false;
	}
	
	public boolean isUpgradeEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.UPGRADE);
		} 
		return false;
	}
	
	public boolean isShutdownEnabled(){
		if(this.getHandler() != null && this.getHandler().getCurrentSelection().size() > 0){
			return isValidOperation(LifecycleEventType.SHUTDOWN);
		} 
		return false;
	}
	
	/**
	 * Shared by every lifecycle enablement check. It takes the single selected NSR, parses its
	 * status attribute as an integer, resolves it to a NetworkServiceStatus, and checks the
	 * status's valid-operation set for eventType. A missing attribute, an unparsable value or any
	 * exception along the way gives false.
	 */
	private boolean isValidOperation(final LifecycleEventType eventType){
		BeanEntity entity = this.getSingleSelection();
		if(entity != null && entity.getEntityType().contentEquals("NFV-NetworkServiceRecord")){
			BeanAttribute attr = entity.getAttribute("com.obviro.nfv.record.inventory.NsRecordBean_statusValue");
			if(attr != null){
				String val = attr.getValue();
				try {
					NetworkServiceStatus status = NetworkServiceStatus.resolve(Integer.parseInt(val));
					EnumSet<LifecycleEventType> validEvents = NetworkServiceStatus.getValidOperations(status);
					return validEvents.contains(eventType);
				} catch(Exception e){
					return false;
				}
			} 
		} 
		return false;
	}
	
	@Override
	public void onMessage(Message message) {

		try{
			// A payload of another type throws ClassCastException here, and the outer catch only
			// prints its stack trace.
			PayloadAction action = (PayloadAction) message.getPayload();

			// Negative user keys are skipped, and only DELETE_KEY (1) is acted on.
			if(message.getUserKey() > -1){
				switch(message.getUserKey()){
				case DELETE_KEY:
					if(action.isSuccess()){
						// On success, the deleted notice and the context change go out before
						// refresh, which publishes a context change again.
						getAlerts(message).success(msg.get(MSG_CATEGORY,"deleted"));
						ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());
					} else {
						// Appends the error message carried by the payload to the localized
						// delete-failure text.
						getAlerts(message).error(msg.get(MSG_CATEGORY,"deleted.error") + " " + action.getError().getMessage());
					}
					// Runs for both success and failure, so the browser is reloaded either way.
					refresh();
					break;
				default:
					break;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void refresh(){
		// Reloads through the base class, then tells other views in the same user and instance
		// context that the data changed.
		super.refresh();
		ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());
	}
	
	/**
	 * Resolves the service from ServiceFactory on first use and reuses it afterwards.
	 */
	private INfvTaskDataService getNfvService() {
		if(nfvService == null){
			this.nfvService = ServiceFactory.get(INfvTaskDataService.class);
		}
		return nfvService;
	}
	
	/**
	 * Resolves the DSI service on first use and caches it in dsiService for all later
	 * task-definition and entity lookups.
	 */
	private IDSIService getDSIService(){
		if(dsiService == null){
			this.dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}
}
