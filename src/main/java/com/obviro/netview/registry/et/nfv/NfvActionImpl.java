/*
 * Backs the NFV menu items: the `is...Enabled` predicates decide from the handler's parent type
 * key and the selection which items render, and the action methods open editor popups, launch task
 * definitions in async popups, or delete entities. A plain delete goes through the DSI service and
 * registers this object as a job-complete listener under DELETE_KEY. `onMessage` later receives
 * that completion, shows a success or error alert, and refreshes. Resync and custom delete run a
 * task view with ResfreshTaskResultHandler, which refreshes the data source handler and publishes
 * a context change once the task finishes. Both services are fetched lazily from ServiceFactory
 * and cached in fields.
 */
package com.obviro.netview.registry.et.nfv;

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

public class NfvActionImpl extends BaseMenuActionImpl implements Serializable,IMessageListener<Topic> {
	private static final long serialVersionUID = -2654543515260306874L;

	private static final Log LOG = LoggerUtil.getLog(NfvActionImpl.class);

	public static final String FACTORY_ID = "nfvMenuAction";

	
	/**
	 * User key passed to `registerJobComplete` in `onDelete`. It comes back as the message user
	 * key, which is how `onMessage` routes the completion.
	 */
	private static final int DELETE_KEY = 1;
	
	/**
	 * Parent types for which `isCreateEnabled` offers the new item when the Development flag is
	 * off.
	 */
	private static List<String> creatableNfvTypes = Lists.<String>newArrayList("NFV-VIM","NFV-OSS","NFV-SDN-Controller");

	public static final String MSG_CATEGORY = "nfv.action";
	
	/**
	 * Message bundle for the NFV network service descriptor type, used for popup titles, icons and
	 * alert texts under MSG_CATEGORY.
	 */
	IMessages msg = MessageFactory.loadByType("NFV-NetworkServiceDescriptor"); 
	/**
	 * Both service fields stay null until the first call to `getNfvService` or `getDSIService`
	 * fills them.
	 */
	INfvTaskDataService nfvService;
	IDSIService dsiService;
	

	
	/**
	 * Opens a create editor for the handler's parent type: NFV-OSS gets the tree editor, every
	 * other type the flat editor. The title is the "nfv.action.edit" message filled with the
	 * type's display name and `getName`, which gives "" when nothing is selected.
	 */
	public void onNew(final ActionEvent event) {
		String et = getHandler().getParentTypeKey();
		if (et.contentEquals("NFV-OSS")) {
			showPopupAsync(msg.fetch("nfv.action.edit",NVManager.getInstance().getBeanInfo(et).getName(),getName(et)),msg.get(MSG_CATEGORY,"icon"),BeanObjectTreeEditor.create(et, getHandler()));
		} else {
			showPopupAsync(msg.fetch("nfv.action.edit",NVManager.getInstance().getBeanInfo(et).getName(),getName(et)),msg.get(MSG_CATEGORY,"icon"),BeanObjectEditor.create(et, getHandler()));
		}
	}
	
	/**
	 * Takes the oid from the first selected entity and the type from the single selection, so it
	 * relies on a selection existing; `isEditEnabled` renders the item only for a single
	 * selection.
	 */
	public void onEdit(final ActionEvent event) {
		String oid = this.getCurrentSelection().get(0).getEntityID();
		String et = this.getSingleSelection().getEntityType();
		if (et.contentEquals("NFV-OSS")) {
			showPopupAsync(msg.fetch("nfv.action.edit",NVManager.getInstance().getBeanInfo(et).getName(),getName(et)),msg.get(MSG_CATEGORY,"icon"),BeanObjectTreeEditor.create(et, oid, getHandler()));
		} else {
			showPopupAsync(msg.fetch("nfv.action.edit",NVManager.getInstance().getBeanInfo(et).getName(),getName(et)),msg.get(MSG_CATEGORY,"icon"),BeanObjectEditor.create(et, oid, getHandler()));
		}		
	}
	
	/**
	 * Result handler handed to DefaultTaskExecutionView. It always reports valid and ready,
	 * discards `setResults`, and on `executeResults` refreshes the data source and publishes a
	 * context change for the current user and instance. Status stays "" and the action name stays
	 * null because nothing here assigns them.
	 */
	class ResfreshTaskResultHandler implements ITaskResultHandler {
		IDataSourceHandler<List<BeanEntity>> handler;
		protected String status = "";
		protected String actionName;
		
		public ResfreshTaskResultHandler(IDataSourceHandler<List<BeanEntity>> handler) {
			this.handler = handler;
		}
		@Override
		public boolean validateResults(List<BeanEntity> targets) {
			boolean success = true;
			return success;
		}
		@Override
		public void executeResults(List<BeanEntity> targets) {
			// With a null handler, neither the refresh nor the context change publish happens.
			if (handler != null) {
				handler.refresh();
				ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(),
						NVContext.getCurrent().getInstanceId());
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
			return Boolean.TRUE;
		}

		@Override
		public boolean isResultsReady() {
			return Boolean.TRUE;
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
	 * Execute VIM Resync task
	 * 
	 * @param event
	 */
	public void vimResync(final ActionEvent event) {
		// An empty selection does nothing. Only the first selected entity's type chooses the task,
		// but the whole selection is passed to the task view.
		if (this.getCurrentSelection().size() > 0) {
			String invType = this.getCurrentSelection().get(0).getEntityType();
			String taskDef = null;
			// Only NFV-VIM maps to a task definition; any other type leaves taskDef null and the
			// method ends without any message.
			if (invType.equals("NFV-VIM")) {
				taskDef = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VIM-RESYNC";
				LOG.debug("Refresh/Resync VIM Capacity -  Set TaskDef to " + taskDef);
			}
			if (taskDef != null) {
				// Looks up the task definition entity by its ID in the RC-TaskDef type; a missing
				// definition shows the "nfv.resync.error" notification instead of a popup.
				BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, taskDef);
				LOG.debug("Refresh/Resync VIM Capacity - " + this.getCurrentSelection().get(0).getEntityID());
				if (task == null)
					Notify.getInstance().error(msg.get("nfv.action", "nfv.resync.error"));
				else {
					// execute the task
					DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this, this.getCurrentSelection(), task,
							new ResfreshTaskResultHandler(getHandler()), true, false);
					// The popup title is the task definition's "name" attribute.
					getView().display(new AsyncPopup(task.getValue("name"), null, taskView));
				}
			}
		}
	}
	
	
	/**
	 * Execute custom delete Task
	 * 
	 * @param event
	 */
	public void onCustomDelete(final ActionEvent event) {
		if (this.getCurrentSelection().size() > 0) {
			String invType = this.getCurrentSelection().get(0).getEntityType();
			String taskDef = null;
			// NFV-VIM maps to the VIM delete task and NFV-SDN-Controller to the SDN delete task.
			// Any other type matches no case, so taskDef stays null and nothing runs.
			switch (invType) {
				case "NFV-VIM":
					taskDef = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VIM-DELETE";
					break;
				case "NFV-SDN-Controller":
					taskDef = "com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-SDN-DELETE";
					break;
			}
			
			if (taskDef != null) {
				BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null, taskDef);
				LOG.debug("Deleting - " + this.getCurrentSelection().get(0).getEntityID());
				if (task == null)
					Notify.getInstance().error(msg.get("nfv.action", "delete.error"));
				else {
					DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this, this.getCurrentSelection(), task,new ResfreshTaskResultHandler(getHandler()), true, false);
					getView().display(new AsyncPopup(task.getValue("name"), null, taskView));
				}
			}
		}
	}
	
	
	/**
	 * Deletes the whole selection in one call, using the first entity's type for all of them and
	 * converting each entity to its oid. The outcome arrives asynchronously in `onMessage`.
	 */
	public void onDelete(final ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null && entities.size() > 0) {
			if (entities.size() == 1) {
				NVManager.getInstance().getSummary().get(entities.get(0).getEntityID());
			}
			ReturnParams params = ServiceFactory.get(IDSIService.class)
					.deleteEntities(entities.get(0).getEntityType(), Functions.foreach(entities, EntityFunctions.toOid()));
			// An immediate error is alerted, but the job listener below is still registered with
			// whatever token came back.
			if (params.hasError()) {
				getAlerts().error(params.getResponse().getMessage());
			}
			getListenerFactory().registerJobComplete(params.getToken(), this, DELETE_KEY, false);
		}
	}
	
	
	/**
	 * Returns the value of the first attribute of the single selection whose name ends in "_name".
	 * The attribute map's iteration order decides which one wins if several match. The result is
	 * "" when nothing is selected or nothing matches.
	 */
	private String getName(String entityType) {
		BeanEntity entity = getSingleSelection();
		if (entity != null) {
			for (BeanAttribute ba : entity.getAttributes().values()) {
				if (ba.getName().endsWith("_name"))
					return ba.getValue();
			}
		}
		return "";
	}
	
	
	public boolean isEditEnabled() {
		if (!this.isSingleSelected())
			return Boolean.FALSE;
		else
			return Boolean.TRUE;
	}

	/**
	 * A null handler or parent type gives false. With Development.isEnabled, any parent type is
	 * creatable; otherwise only the three types in creatableNfvTypes are.
	 */
	public boolean isCreateEnabled() {
		if (getHandler() != null && getHandler().getParentTypeKey() != null) {			
			if (Development.isEnabled)
				return Boolean.TRUE;
			if (creatableNfvTypes.contains(getHandler().getParentTypeKey())) {
				return Boolean.TRUE;
			} else
				return Boolean.FALSE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Return VIM Resync enabled, only if we have a selected item and it is a VIM
	 * 
	 * @return
	 */
	public boolean isVimResyncEnabled() {
		// Checks the handler's parent type key rather than the selected entity's type, which
		// `vimResync` uses; it is true only for NFV-VIM with at least one selected item.
		if (getHandler() != null && getHandler().getCurrentSelection().size() > 0
				&& getHandler().getParentTypeKey() != null) {
			String type = getHandler().getParentTypeKey();
			if (type.equals("NFV-VIM"))
				return true;
			else
				return Boolean.FALSE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Return Custom delete enabled, only if we have a selected item and it is a supported type
	 * 
	 * @return
	 */
	public boolean isCustomDeleteEnabled() {
		// True for exactly the two types that `onCustomDelete` maps to a task definition.
		if (getHandler() != null && getHandler().getCurrentSelection().size() > 0
				&& getHandler().getParentTypeKey() != null) {
			String type = getHandler().getParentTypeKey();
			switch (type) {
				case "NFV-VIM":
					return Boolean.TRUE;
				case "NFV-SDN-Controller":
					return Boolean.TRUE;
				default:
					return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}
	
	
	/**
	 * Deny list: these five parent types get no plain delete. Every other type with a non-empty
	 * selection does, including NFV-SDN-Controller.
	 */
	public boolean isDeleteEnabled() {
		if (getHandler() != null && getHandler().getCurrentSelection().size() > 0
				&& getHandler().getParentTypeKey() != null) {
			String type = getHandler().getParentTypeKey();
			switch (type) {
				case "NFV-NetworkServiceRecord":
				case "NFV-VnfRecord":
				case "NFV-VIM":
				case "NFV-VDUReservation":
				case "NFV-Hypervisor":
					return Boolean.FALSE;
				default:
					return Boolean.TRUE;
			}
		}
	
		return Boolean.FALSE;
	}

	/**
	 * Audit shows for any parent type except NFV-Hypervisor, and only when something is selected.
	 */
	public boolean isAuditEnabled() {
		if (getHandler() != null && getHandler().getCurrentSelection().size() > 0
				&& getHandler().getParentTypeKey() != null) {
			String type = getHandler().getParentTypeKey();
			switch (type) {
			case "NFV-Hypervisor":
				return Boolean.FALSE;
			default:
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}


	/**
	 * The payload is cast to PayloadAction, and a negative user key is ignored. Only DELETE_KEY is
	 * handled: success shows the "deleted" alert and publishes a context change, failure shows
	 * "deleted.error" plus the action's error message, and both paths then call `refresh`. Any
	 * exception, including a failed cast, is caught and its stack trace printed.
	 */
	@Override
	public void onMessage(Message message) {
		try {
			PayloadAction action = (PayloadAction) message.getPayload();

			if (message.getUserKey() > -1) {
				switch (message.getUserKey()) {
				case DELETE_KEY:
					if (action.isSuccess()) {						
						getAlerts(message).success(msg.get(MSG_CATEGORY, "deleted"));
						ContextChangePublisher.getInstance()
								.publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());
					} else {						
						getAlerts(message).error(
								msg.get(MSG_CATEGORY, "deleted.error") + " " + action.getError().getMessage());
					}
					refresh();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	/**
	 * Refresh action
	 *
	 */
	public void refresh() {
		// After the base refresh, a context change is published for the current user and instance.
		super.refresh();
		ContextChangePublisher.getInstance()
				.publish(null, NVContext.getCurrent().getUserId(), NVContext.getCurrent().getInstanceId());
	}
	
	/**
	 * The first call fetches the service from ServiceFactory; later calls reuse the cached field.
	 */
	private INfvTaskDataService getNfvService() {
		if (nfvService == null)
			nfvService = ServiceFactory.get(INfvTaskDataService.class);
		return nfvService;
	}
	
	private IDSIService getDSIService() {
		if (dsiService == null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}
}
