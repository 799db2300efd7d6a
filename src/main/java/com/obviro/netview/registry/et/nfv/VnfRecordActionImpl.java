/*
 * Menu actions for VNF records. Most `on*` handlers build a task-definition id, look that entity
 * up through the DSI service and open an async popup with a task execution view over the current
 * selection; if the lookup returns null they show an error notification instead. The `is*Enabled`
 * methods decide which menu items are active from the data source handler, the selection, its
 * parent type key and the record's lifecycle status (via `isValidOperation`). Staging a new VNF
 * chains into deploy: `VnfDeployTaskResultHandler` keeps the stage results, and `executeResults`
 * hands the first one to `doDeploy`. Success paths and `refresh` publish a context change for the
 * current user and instance.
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
import com.obviro.rest.nfv.api.record.VnfStatus;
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
 * Also registered as a message listener so that delete outcomes arriving through `onMessage` can
 * raise alerts and refresh the view.
 */
public class VnfRecordActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

	private static final long serialVersionUID = -2654543515260306874L;
	private static final Log LOG = LoggerUtil.getLog(VnfRecordActionImpl.class);
	public static final String FACTORY_ID = "vnfMenuAction";
	public static final String MSG_CATEGORY = "nfv.action";

	/**
	 * Text bundle for this class. Most lookups use the "nfv.action" category, except `onEdit`,
	 * which formats the "nfv.action.edit" entry with arguments.
	 */
	IMessages msg = MessageFactory.loadByType("NFV-NetworkServiceDescriptor");
	/**
	 * Filled lazily by `getNfvService`, so it stays null until that getter is first called.
	 */
	INfvTaskDataService nfvService;
	/**
	 * Filled lazily by `getDSIService`. Every task lookup in this class goes through that getter,
	 * never through this field directly.
	 */
	IDSIService dsiService;

	/**
	 * Stages a VNF descriptor. It passes a `VnfDeployTaskResultHandler` rather than a refresh
	 * handler, so once staging finishes its result is fed straight into the deploy task (see
	 * `doDeploy`).
	 */
	public void onNew(final ActionEvent event) {

		String taskDefinition = "com.obviro.redcell.inventory.task.TaskDefinition::"
				+ "NFV-MANO-VNFD-STAGE";
		BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null,
				taskDefinition);
		if (task == null) {
			Notify.getInstance().error(msg.get("nfv.action", "stage.error"));
			return;
		} else {
			showPopupAsync(msg.get("nfv.action", "stage_vnf"), null, ActionInputAction
					.executeAction(task, "NFV-VnfDescriptor",
							new VnfDeployTaskResultHandler(), false));
		}
	}

	/**
	 * Runs discovery with NFV-VIM as the input entity type. A refresh handler reloads the list
	 * once the task completes.
	 */
	public void onDiscover(final ActionEvent event) {

		String taskDefinition = "com.obviro.redcell.inventory.task.TaskDefinition::"
				+ "NFV-MANO-VNF-DISCOVER";
		BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null,
				taskDefinition);
		if (task == null) {
			Notify.getInstance().error(msg.get("nfv.action", "discover.error"));
			return;
		} else {

			showPopupAsync(msg.get("nfv.action", "discover_vnf"), null, ActionInputAction
					.executeAction(task, "NFV-VIM", new RefreshTaskResultHandler(
							this.getHandler()), false));
		}
	}

	/**
	 * Needs a non-empty selection, otherwise `get(0)` throws. The id comes from the first selected
	 * entity and the type from the single selection. `isEditEnabled` only enables this action when
	 * exactly one entity is selected, which keeps the two consistent.
	 */
	public void onEdit(final ActionEvent event) {
		final String oid = getCurrentSelection().get(0).getEntityID();
		final String et = getSingleSelection().getEntityType();

		showPopupAsync(msg.fetch("nfv.action.edit", new String[] {
				NVManager.getInstance().getBeanInfo(et).getName(), getName(et) }),
				msg.get("nfv.action", "icon"), BeanObjectTreeEditor.create(et, oid,
						getHandler()));

	}

	/**
	 * Runs the NFV-MANO-VNF-DEPLOY task definition.
	 * 
	 * @param event
	 *            the event that triggered the action
	 */
	public void onDeploy(final ActionEvent event) {
		final BeanEntity current = getCurrentSelection().get(0);
		final String beanName = current.getEntityType();
		final String taskdefId = "com.obviro.redcell.inventory.task.TaskDefinition::"
				+ "NFV-MANO-VNF-DEPLOY";

		BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null,
				taskdefId);
		if (task == null) {
			Notify.getInstance().error(msg.get("nfv.action", "deploy.error"));
		} else {
			// A `RuntimeException` raised while building or showing the view is reported through
			// the alerts component instead of escaping the action listener.
			try {
				// The two flags are passed to the view unchanged. `launchTask`, by contrast,
				// negates its `autoExecute` argument before passing it on.
				DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
						this, getCurrentSelection(), task,
						new RefreshTaskResultHandler(this.getHandler()), true, true);

				getView().display(
						new com.obviro.netview.ui.component.popup.panels.AsyncPopup(
								task.getValue("name"), null, taskView));
			} catch (RuntimeException t) {
				getAlerts().error(t.getMessage());
			}
		}
	}

	/**
	 * Through `launchTask`, `(false, true)` reaches the execution view as `(false, false)`: no
	 * input form, and the last flag negated.
	 */
	public void onScaleIn(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::VNF_SCALE_IN",
				false, true);
	}

	public void onScaleOut(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::VNF_SCALE_OUT",
				false, true);
	}

	public void onDiagnostics(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::VNF-DIAGNOSTICS-TASK",
				false, true);
	}

	/**
	 * `(true, false)` reaches the view as `(true, true)`, the reverse of the scale, diagnostics
	 * and power actions.
	 */
	public void onHeal(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::VNF-HEAL-TASK",
				true, false);
	}

	/**
	 * Uses the single-argument overload, so the task opens with its input form shown and
	 * `autoExecute` false.
	 */
	public void onUpgrade(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::VNF_UPGRADE");
	}

	public void onRecovery(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::VNF-RECOVERY-TASK");
	}

	public void onShutdown(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::VNF_SHUTDOWN",
				false, true);
	}

	public void onStart(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VNF-START",
				false, true);
	}

	public void onStop(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VNF-STOP",
				false, true);
	}

	public void onResume(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VNF-RESUME",
				false, true);
	}

	public void onSuspend(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VNF-SUSPEND",
				false, true);
	}

	public void onMigrate(final ActionEvent event) {
		launchTask(
				"com.obviro.redcell.inventory.task.TaskDefinition::NFV-MANO-VNF-MIGRATE");
	}

	/**
	 * Default launch: show the input form and do not auto-execute.
	 */
	public void launchTask(final String taskDefinition) {
		launchTask(taskDefinition, true, false);
	}

	/**
	 * Generic launcher for selection-based lifecycle tasks. The view receives `showInput` as given
	 * and `!autoExecute` as its last argument. A missing task definition always reports the
	 * "deploy.error" text, whichever task was asked for.
	 */
	public void launchTask(final String taskDefinition,
			final boolean showInput, final boolean autoExecute) {

		BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null,
				taskDefinition);
		if (task == null) {
			Notify.getInstance().error(msg.get("nfv.action", "deploy.error"));
		} else {
			final BeanEntity taskBean = getDSIService().getEntityByID("RC-TaskDef",
					null, taskDefinition);
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this,
					getCurrentSelection(), taskBean, new RefreshTaskResultHandler(
							this.getHandler()), showInput, !autoExecute);
			getView().display(
					new com.obviro.netview.ui.component.popup.panels.AsyncPopup(
							task.getValue("name"), null, taskView));
		}
	}

	/**
	 * Runs the deploy task against the entity whose id is `result.getTargetOid()`, looked up under
	 * `entityType`, and not against the current selection. Both the task and that target must
	 * resolve; if either is null, the "deploy.error.2" notification is shown instead.
	 */
	private void doDeploy(ActionExecResult result, final String entityType) {
		BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null,
				"com.obviro.redcell.inventory.task.TaskDefinition::"
						+ "NFV-MANO-VNF-DEPLOY");
		BeanEntity target = getDSIService().getEntityByID(entityType, null,
				result.getTargetOid());

		if (task != null && target != null) {
			// A one-element target list, so deployment covers only the record produced by the
			// stage step.
			List<BeanEntity> targets = Lists.newArrayList(target);
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(this,
					targets, task, new RefreshTaskResultHandler(this.getHandler()),
					true, true);
			getView().display(
					new com.obviro.netview.ui.component.popup.panels.AsyncPopup(
							task.getValue("name"), null, taskView));
		} else {
			Notify.getInstance().error(msg.get("nfv.action", "deploy.error.2"));
		}
	}

	/**
	 * Result handler for the stage task. It holds the results set by the task framework and, on
	 * execution, starts the deploy popup for the staged record.
	 */
	class VnfDeployTaskResultHandler implements ITaskResultHandler {

		/**
		 * Null until `setResults` is called. `isResultsReady` reports exactly that condition.
		 */
		protected Map<String, ActionExecResult> results;
		protected String status = "";
		protected String actionName = "Deploy";

		public VnfDeployTaskResultHandler() {
		}

		@Override
		public boolean validateResults(List<BeanEntity> targets) {
			boolean success = true;
			return success;
		}

		@Override
		public void executeResults(List<BeanEntity> targets) {
			// Publishes the context change before opening the deploy popup, so other views see the
			// staged record first.
			ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(),
					NVContext.getCurrent().getInstanceId());
			// Takes the first value in iteration order. It throws if `setResults` was never called
			// (null map) or the map is empty.
			doDeploy(this.results.values().iterator().next(),
					"NFV-VnfRecord");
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
			// Checks only the first authentication the provider returns, for EXECUTE on the
			// "NFV:VnfDeploy" function.
			boolean hasPermission = PermissionManager.hasPermission(AdapterFactory
					.getAuthProvider().getAuthentication().get(0),
					"NFV:VnfDeploy", FunctionalPerm.Permission.EXECUTE);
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
			// Content is returned only for exactly one result. Null, empty or multiple results
			// give null. For example, a map with two entries returns null even when both hold
			// text.
			if (results != null && results.size() == 1) {
				try {
					ActionExecResult r = results.values().iterator().next();
					return r.getResult();
				} catch (Exception e) {
					return null;
				}
			} else {
				return null;
			}

		}

	}

	/**
	 * Result handler that ignores task output. It is always valid and always ready, and after
	 * execution it reloads the list through the data source handler.
	 */
	class RefreshTaskResultHandler implements ITaskResultHandler {
		IDataSourceHandler<List<BeanEntity>> handler;
		protected String status = "";
		protected String actionName;

		public RefreshTaskResultHandler(
				final IDataSourceHandler<List<BeanEntity>> handler) {
			this.handler = handler;
		}

		@Override
		public boolean validateResults(List<BeanEntity> targets) {
			boolean success = true;
			return success;
		}

		@Override
		public void executeResults(List<BeanEntity> targets) {
			// With a null handler nothing happens, including no context-change publication.
			if (handler != null) {
				handler.refresh();
				ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(),
						NVContext.getCurrent().getInstanceId());
			}
		}

		@Override
		public String getActionName() {
			return this.actionName;
		}

		@Override
		public String getStatus() {
			return this.status;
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
	 * Does nothing when the selection is empty. Otherwise it opens the undeploy task with the
	 * input form shown and the last view flag false.
	 */
	public void onUndeploy(final ActionEvent event) {
		if (getCurrentSelection().size() > 0) {
			String taskDef = "com.obviro.redcell.inventory.task.TaskDefinition::"
					+ "NFV-MANO-VNF-UNDEPLOY";
			BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null,
					taskDef);

			if (task == null) {
				Notify.getInstance().error(msg.get("nfv.action", "undeploy.error"));
			} else {
				DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
						this, getCurrentSelection(), task,
						new RefreshTaskResultHandler(this.getHandler()), true, false);

				getView().display(
						new com.obviro.netview.ui.component.popup.panels.AsyncPopup(
								task.getValue("name"), null, taskView));
			}

		}

	}

	/**
	 * User key that `onMessage` treats as a delete outcome. Messages carrying any other
	 * non-negative key are ignored.
	 */
	private static final int DELETE_KEY = 1;

	/**
	 * Same flow as `onUndeploy`, but it logs the first selected id before checking whether the
	 * task definition exists.
	 */
	public void onDelete(final ActionEvent event) {
		if (getCurrentSelection().size() > 0) {
			String taskDef = "com.obviro.redcell.inventory.task.TaskDefinition::"
					+ "NFV-MANO-VNF-DELETE";
			BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null,
					taskDef);
			LOG.debug("Deleting - " + getCurrentSelection().get(0).getEntityID());

			if (task == null) {
				Notify.getInstance().error(msg.get("nfv.action", "delete.error"));
			} else {
				DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
						this, getCurrentSelection(), task,
						new RefreshTaskResultHandler(this.getHandler()), true, false);

				getView().display(
						new com.obviro.netview.ui.component.popup.panels.AsyncPopup(
								task.getValue("name"), null, taskView));
			}

		}

	}

	/**
	 * The result comes from the single selection alone. It returns the value of the first
	 * attribute whose name ends in "_name", in the attribute map's iteration order, or "" when
	 * nothing is selected or no attribute matches.
	 */
	private String getName(String entityType) {
		BeanEntity entity = getSingleSelection();
		if (entity != null) {
			for (BeanAttribute ba : entity.getAttributes().values()) {
				if (ba.getName().endsWith("_name")) {
					return ba.getValue();
				}
			}
		}

		return "";
	}

	/**
	 * Create and discover are enabled only when the handler exists and has a parent type key.
	 * Selection and status are not checked.
	 */
	public boolean isCreateEnabled() {
		if (getHandler() != null && getHandler().getParentTypeKey() != null) {
			return true;
		}
		return false;
	}

	public boolean isDiscoverEnabled() {
		if (getHandler() != null && getHandler().getParentTypeKey() != null) {
			return true;
		}
		return false;
	}

	public boolean isEditEnabled() {
		if (!isSingleSelected()) {
			return false;
		}
		return true;
	}

	/**
	 * Requires a handler with a non-empty selection, plus a selected record whose status allows
	 * INSTANTIATE.
	 */
	public boolean isDeployEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.INSTANTIATE);
		}
		return false;
	}

	/**
	 * Delete checks only the handler, a non-empty selection and a parent type key, with no
	 * lifecycle-status check.
	 */
	public boolean isDeleteEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0
				&& getHandler().getParentTypeKey() != null) {
			return true;
		}
		return false;
	}

	public boolean isUndeployEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.TERMINATE);
		}
		return false;
	}

	public boolean isScaleInEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.SCALE_IN);
		}
		return false;
	}

	public boolean isScaleOutEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.SCALE_OUT);
		}
		return false;
	}

	/**
	 * Start, stop, resume, suspend and migrate check only for a handler. An empty or multiple
	 * selection still disables them, because `isValidOperation` returns false without a single
	 * selection.
	 */
	public boolean isStartEnabled() {
		if (getHandler() == null) {
			return false;
		} else {
			return isValidOperation(LifecycleEventType.START);
		}
	}

	public boolean isStopEnabled() {
		if (getHandler() == null) {
			return false;
		} else {
			return isValidOperation(LifecycleEventType.STOP);
		}
	}

	public boolean isResumeEnabled() {
		if (getHandler() == null) {
			return false;
		} else {
			return isValidOperation(LifecycleEventType.RESUME);
		}
	}

	public boolean isSuspendEnabled() {
		if (getHandler() == null) {
			return false;
		} else {
			return isValidOperation(LifecycleEventType.SUSPEND);
		}
	}

	public boolean isMigrateEnabled() {
		if (getHandler() == null) {
			return false;
		} else {
			return isValidOperation(LifecycleEventType.MIGRATE);
		}
	}

	public boolean isDiagnosticsEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.DIAGNOSTICS);
		}
		return false;
	}

	public boolean isHealEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.HEAL);
		}
		return false;
	}

	public boolean isRecoveryEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.DISASTER_RECOVERY);
		}
		return false;
	}

	public boolean isUpgradeEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.UPGRADE);
		}
		return false;
	}

	public boolean isShutdownEnabled() {
		if (getHandler() != null
				&& getHandler().getCurrentSelection().size() > 0) {
			return isValidOperation(LifecycleEventType.SHUTDOWN);
		}
		return false;
	}

	/**
	 * Handles delete results: success shows a success alert and publishes a context change,
	 * failure shows the error text plus the payload error message, and both paths refresh. Because
	 * `refresh` publishes again, a successful delete publishes twice.
	 */
	@Override
	public void onMessage(Message message) {
		try {
			// The payload must be a `PayloadAction`. A different payload throws
			// `ClassCastException`, which the catch below prints, so nothing is shown to the user.
			PayloadAction action = (PayloadAction) message.getPayload();

			// Negative user keys skip all handling.
			if (message.getUserKey() > -1) {
				switch (message.getUserKey()) {
				case DELETE_KEY:
					if (action.isSuccess()) {
						getAlerts(message).success(msg.get("nfv.action", "deleted"));
						ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(),
								NVContext.getCurrent().getInstanceId());
					} else {
						getAlerts(message).error(
								msg.get("nfv.action", "deleted.error") + " "
										+ action.getError().getMessage());
					}
					refresh();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether the selected VNF record's current status allows the given
	 * lifecycle operation.
	 */
	private boolean isValidOperation(LifecycleEventType eventType) {
		// Every path other than a successful status lookup returns false. This covers no single
		// selection, an entity type other than NFV-VnfRecord, a missing status attribute, or a
		// failed parse or resolve.
		BeanEntity entity = getSingleSelection();
		if (entity != null && entity.getEntityType().contentEquals("NFV-VnfRecord")) {
			BeanAttribute attr = entity
					.getAttribute("com.obviro.nfv.record.inventory.VnfRecordBean_statusValue");
			if (attr != null) {
				// The status is stored as an integer string and mapped to a `VnfStatus`, whose
				// valid-operation set decides the answer. A value such as "x" fails `parseInt` and
				// yields false.
				String val = attr.getValue();
				try {
					VnfStatus status = VnfStatus.resolve(Integer
							.parseInt(val));
					EnumSet<LifecycleEventType> validEvents = VnfStatus
							.getValidOperations(status);
					return validEvents.contains(eventType);
				} catch (Exception e) {

					return false;
				}

			}
		}
		return false;
	}

	@Override
	public void refresh() {
		super.refresh();
		ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent().getUserId(),
				NVContext.getCurrent().getInstanceId());
	}
	
	/**
	 * Lazy lookup: the first call asks `ServiceFactory`, and later calls reuse the stored
	 * instance.
	 */
	private INfvTaskDataService getNfvService(){
		if(nfvService == null){
			nfvService =  ServiceFactory.get((INfvTaskDataService.class));
		}
		return nfvService;
	}
	
	/**
	 * Same lazy lookup as `getNfvService`. The field is not reset, so one instance serves every
	 * later task lookup on this object.
	 */
	private IDSIService getDSIService(){
		if(dsiService == null){
			dsiService =  ServiceFactory.get((IDSIService.class));
		}
		return dsiService;
	}

}
