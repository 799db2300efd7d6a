/*
 * Drives the service menu in a JSF view. The `is...` predicates decide which menu items apply to
 * the current selection, using entity type, capability bit flags, operational state and
 * provisioning state. The `on...` handlers collect the selected object IDs, submit a job through
 * `ISCService` or `ISCServiceReview`, register this object for job completion, and then show a job
 * popup or an alert. The deploy and undeploy previews run a preview task in a popup. That popup's
 * result handler sets the permission required and the status text, and it can trigger the real
 * deploy or undeploy through `deployUnDeploy`. Completed jobs call back `onMessage`, which
 * refreshes the handler.
 */
package com.obviro.netview.app.service.menu;

import com.obviro.common.pattern.BitFlags;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.app.action.TaskDataEditorView;
import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.service.editor.discovery.ServiceDiscoveryWizard;
import com.obviro.netview.app.service.view.ServiceInputAction;
import com.obviro.netview.app.tasks.ITaskResultHandler;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.ISCServiceReview;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.redcell.service.adaptive.api.model.MonitorStatus;
import com.obviro.redcell.service.adaptive.api.model.ServiceDefinitionProp;
import com.obviro.redcell.service.adaptive.api.model.ServiceState;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Implements `IMessageListener` so that `registerJobComplete(jobId, this, ...)` can deliver job
 * completion back to `onMessage`.
 */
public class ServiceActionImpl extends BaseMenuActionImpl
		implements Serializable, IMessageListener<Topic> {

	private static final long serialVersionUID = -59583141460807510L;

	protected static final Log LOG = LogFactory.getLog(ServiceActionImpl.class);

	public static final String FACTORY_ID = "ServiceMenuActions";
	public static final String MSG_CAT = "service.actions";
	public static final String MSG_CAT_DEPLOY = "service.actions.override.deploy";
	public static final String MSG_CAT_UNDEPLOY = "service.actions.override.undeploy";
	public static final String MSG_CAT_MENU = "menu.service";
	public static final String DISC_MSG_CAT = "servicedisc.actions";

	public static final String PERM_DEPLOY = "TM:ServiceDeploy";
	public static final String PERM_DEPLOY_OVERRIDE = "TM:ManualOverrideDeploy";

	/**
	 * Shared by all instances and filled by the constructor. Each map's key is a raw attribute
	 * value stored on a bean. For `operStateValues`, the mapped string is compared with "1" and
	 * "3" in the suspend and resume checks. For `monStatusValues`, the mapped string is parsed as
	 * an int code for `MonitorStatus`.
	 */
	static Map<String, String> monStatusValues;
	static Map<String, String> operStateValues;

	/**
	 * Message bundle for every title, status and alert text built here; `fetch` fills `{0}`-style
	 * arguments such as the service name.
	 */
	IMessages msg = MessageFactory.load("localization.services_messages");
	/**
	 * Created on first use by `service()`, whereas `sr` below is obtained when the instance is
	 * built.
	 */
	ISCService sc;
	ISCServiceReview sr = ServiceFactory.get(ISCServiceReview.class);
	IDSIService dsiService;

	/**
	 * Loads each static map from the valid values of an `SC_Service` attribute, only while that
	 * map is still null. If a lookup throws, the error is printed and swallowed, so the map stays
	 * null and the next construction tries again.
	 */
	public ServiceActionImpl() {
		try {
			if (monStatusValues == null) {
				monStatusValues = NVManager.getInstance()
						.getEntityMap().get("SC_Service")
						.getAttribute(
								"com.obviro.redcell.service.Service_MonitoringStatus")
						.getCombinedValidValues();
			}
			if (operStateValues == null) {
				operStateValues = NVManager.getInstance()
						.getEntityMap().get("SC_Service")
						.getAttribute(
								"com.obviro.redcell.service.Service_OperationalState")
						.getCombinedValidValues();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Lazily obtains the inventory service used to look up task definitions by OID.
	 */
	private IDSIService getDSIService() {
		if (dsiService == null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}

	public void onOpen(ActionEvent e) {

	}

	/**
	 * True only for exactly one selected entity that is not a template.
	 */
	public boolean isSingleServiceType() {
		if (isSingleSelected()) {
			return !isTemplateType(this.getSingleSelection());
		}

		return false;
	}

	/**
	 * True when at least one entity is selected and none of them is a template, so a single plain
	 * service also counts. Example: `[SC_Service, SCTemplate]` stops at the template and returns
	 * false.
	 */
	public boolean isMultiServiceType() {
		boolean isMultiServiceType = Boolean.FALSE;

		if (isSelected()) {
			isMultiServiceType = Boolean.TRUE;

			for (BeanEntity entity : this.getCurrentSelection()) {
				if (isTemplateType(entity)) {
					isMultiServiceType = Boolean.FALSE;
					LOG.debug("isMultiServiceType = TEMPLATE selected");
					break;
				}
			}
		}

		LOG.debug("isMultiServiceType = " + isMultiServiceType);
		return isMultiServiceType;
	}

	/**
	 * Deploy is offered only when `isMultiServiceType` holds and no selected entity has the
	 * `NO_USER_DEPLOY` capability bit. Templates are already excluded, so capabilities come from
	 * `SC_Service` beans, and other types contribute 0.
	 */
	public boolean isDeployAllowed() {
		boolean isDeployAllowed = Boolean.FALSE;

		if (isMultiServiceType()) {
			isDeployAllowed = Boolean.TRUE;

			for (BeanEntity entity : this.getCurrentSelection()) {
				Long capabilities = getCapabilitiesValue(entity);

				if (BitFlags
						.isSet(capabilities,
								(IValueEnum) ServiceDefinitionProp.NO_USER_DEPLOY)) {
					isDeployAllowed = Boolean.FALSE;
					LOG.debug("isDeployAllowed = NO_USER_DEPLOY");
					break;
				}
			}
		}

		LOG.debug("isDeployAllowed = " + isDeployAllowed);
		return isDeployAllowed;
	}

	/**
	 * Same rule as deploy, using the `NO_USER_UNDEPLOY` bit; the first entity with the bit set
	 * ends the check with false.
	 */
	public boolean isUndeployAllowed() {
		if (isMultiServiceType()) {
			for (BeanEntity entity : this.getCurrentSelection()) {
				Long capabilities = getCapabilitiesValue(entity);

				if (BitFlags
						.isSet(capabilities,
								(IValueEnum) ServiceDefinitionProp.NO_USER_UNDEPLOY)) {
					return false;
				}
			}

			return true;
		}

		return Boolean.FALSE;
	}

	/**
	 * With no templates selected, delete is blocked by any `NO_USER_DELETE` bit. Otherwise every
	 * selected entity must be a template, so a mix of services and templates returns false. With
	 * an empty selection the else loop is skipped and the method returns true.
	 */
	public boolean isDeleteAllowed() {
		if (isMultiServiceType()) {
			for (BeanEntity entity : this.getCurrentSelection()) {
				Long capabilities = getCapabilitiesValue(entity);

				if (BitFlags
						.isSet(capabilities,
								(IValueEnum) ServiceDefinitionProp.NO_USER_DELETE)) {
					return false;
				}
			}

			return true;
		} else {
			for (BeanEntity entity : this.getCurrentSelection()) {
				if (isTemplateType(entity)) {
					continue;
				} else {
					return false;
				}
			}

			return true;
		}

	}

	/**
	 * Like `isDeleteAllowed`, but a provisioned entity also blocks deletion in both branches.
	 * Example: a lone `SCTemplate` whose `Service_State` equals `PROVISIONED` returns false.
	 */
	public boolean isDeleteAllowedIfProvisioned() {
		if (isMultiServiceType()) {
			for (BeanEntity entity : this.getCurrentSelection()) {
				Long capabilities = getCapabilitiesValue(entity);

				if (BitFlags
						.isSet(capabilities,
								(IValueEnum) ServiceDefinitionProp.NO_USER_DELETE)
						|| isProvisioned(entity)) {
					return false;
				}
			}

			return true;
		} else {
			for (BeanEntity entity : this.getCurrentSelection()) {
				if (isTemplateType(entity) && !isProvisioned(entity)) {
					continue;
				} else {
					return false;
				}
			}

			return true;
		}

	}

	/**
	 * Every selected entity must pass the review service's submit check. A service exception is
	 * printed and the method falls through to false; an empty selection is also false.
	 */
	public boolean isSubmittableService() {
		if (isSelected()) {
			try {
				for (BeanEntity entity : this.getCurrentSelection()) {
					if (!ServiceFactory.get(ISCServiceReview.class)
							.isSubmitEnabled(entity.getEntityID())) {
						return false;
					}
				}
				return true;
			} catch (NVServiceException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Only on single selection
	 * 
	 * @return
	 */
	public boolean isDiagnosticsAllowed() {
		// Reads the first entity of the selection, which `isSingleSelected` limits to one.
		if (isSingleSelected()) {
			BeanEntity bean = this.getCurrentSelection().get(0);

			Long capabilities = getCapabilitiesValue(bean);

			return BitFlags
					.isSet(capabilities,
							(IValueEnum) ServiceDefinitionProp.DIAGNOSTIC_SUPPORTED);
		}
		return Boolean.FALSE;
	}

	/**
	 * The bean's raw operational state is translated through `operStateValues`. Suspend is offered
	 * only when the mapped code is "1" and the `SUSPEND_SUPPORTED` bit is set. A missing value or
	 * one absent from the map gives false.
	 */
	public boolean isSuspendAllowed() {
		if (isSingleSelected()) {
			BeanEntity bean = this.getCurrentSelection().get(0);

			if ((bean.getValue("com.obviro.redcell.service.Service_OperationalState") != null)
					&& operStateValues
							.containsKey(bean
									.getValue("com.obviro.redcell.service.Service_OperationalState"))) {

				String raw = operStateValues
						.get(bean
								.getValue("com.obviro.redcell.service.Service_OperationalState"));

				if (!StringUtils.equals(raw, "1")) {
					return Boolean.FALSE;
				} else {
					Long capabilities = getCapabilitiesValue(bean);

					return BitFlags
							.isSet(capabilities,
									(IValueEnum) ServiceDefinitionProp.SUSPEND_SUPPORTED);
				}
			}
		}

		return Boolean.FALSE;
	}

	/**
	 * Mirror of `isSuspendAllowed`: the mapped code must be "3" and the `RESUME_SUPPORTED` bit
	 * must be set.
	 */
	public boolean isResumeAllowed() {
		if (isSingleSelected()) {
			BeanEntity bean = this.getCurrentSelection().get(0);

			if ((bean.getValue("com.obviro.redcell.service.Service_OperationalState") != null)
					&& operStateValues
							.containsKey(bean
									.getValue("com.obviro.redcell.service.Service_OperationalState"))) {

				String raw = operStateValues
						.get(bean
								.getValue("com.obviro.redcell.service.Service_OperationalState"));

				if (!StringUtils.equals(raw, "3")) {
					return Boolean.FALSE;
				} else {
					Long capabilities = getCapabilitiesValue(bean);

					return BitFlags
							.isSet(capabilities,
									(IValueEnum) ServiceDefinitionProp.RESUME_SUPPORTED);
				}
			}
		}
		return Boolean.FALSE;
	}

	public void onServiceSuspend(ActionEvent e) {
		suspendOrResume(true);
	}

	public void onServiceResume(ActionEvent e) {
		suspendOrResume(false);
	}

	/**
	 * Submits one job for all selected OIDs. It registers for completion so that `onMessage`
	 * refreshes the view, then shows either the job viewer or a "submitted" alert, depending on
	 * the user's viewer setting. The message key becomes `service.actions.suspend` or
	 * `service.actions.resume`, with the service name as its argument. Any failure, including from
	 * the service call, is shown as an error alert.
	 */
	private void suspendOrResume(boolean isSuspend) {
		try {
			List<String> sids = Functions.foreach(getCurrentSelection(),
					EntityFunctions.toOid());
			String jobId = isSuspend ? service().suspend(sids) : service()
					.resume(sids);

			getListenerFactory().registerJobComplete(jobId, this,
					Integer.valueOf(1), false);

			if (JobViewerSettings.getSettings().showViewerAfterExecution()) {
				showJobPopup(
						jobId,
						msg.fetch(MSG_CAT + (isSuspend ? ".suspend" : ".resume"),
								new String[] { getServiceName() }), true);
			} else {
				getAlerts().jobSubmitted(
						msg.fetch(MSG_CAT
								+ (isSuspend ? ".suspend" : ".resume"),
								new String[] { getServiceName() }));
			}

		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	/**
	 * Looks up the deploy-preview task definition by its fixed OID and runs it on the selection in
	 * a popup, with no result handler attached. A missing definition gives a fixed error
	 * notification.
	 */
	public void onPreviewDeploy(ActionEvent e) {
		BeanEntity task = getDSIService()
				.getEntityByID(
						"RC-TaskDef",
						null,
						"com.obviro.redcell.inventory.task.TaskDefinition::SERVICE-DEPLOY-PREVIEW");

		if (task == null) {
			Notify.getInstance().error("Preview deploy fail.");
		} else {
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
					this.getCurrentSelection(), task);

			String title = msg.get(MSG_CAT, "previewdeploy");
			getView().display(new AsyncPopup(title, null, taskView));
		}
	}

	public void onPreviewUndeploy(ActionEvent e) {
		BeanEntity task = getDSIService()
				.getEntityByID(
						"RC-TaskDef",
						null,
						"com.obviro.redcell.inventory.task.TaskDefinition::SERVICE-UNDEPLOY-PREVIEW");

		if (task == null) {
			Notify.getInstance().error("Preview undeploy fail.");
		} else {
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
					this.getCurrentSelection(), task);

			String title = msg.get(MSG_CAT, "previewundeploy");
			getView().display(new AsyncPopup(title, null, taskView));
		}
	}

	/**
	 * Same preview task as `onPreviewDeploy`, but attaches a `ServiceDeployTaskResultHandler`,
	 * whose validation result can lead to the real deploy.
	 */
	public void onServicePreviewDeploy(ActionEvent e) {

		BeanEntity previewTask = getDSIService()
				.getEntityByID(
						"RC-TaskDef",
						null,
						"com.obviro.redcell.inventory.task.TaskDefinition::SERVICE-DEPLOY-PREVIEW");

		if (previewTask == null) {
			Notify.getInstance().error("Preview deploy fail.");
		} else {
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
					this.getCurrentSelection(), previewTask,
					new ServiceDeployTaskResultHandler(), true, false);

			String title = msg.get(MSG_CAT, "previewdeploy");
			getView().display(new AsyncPopup(title, null, taskView));
		}
	}

	/**
	 * Undeploy counterpart of `onServicePreviewDeploy`, using the undeploy-preview task and
	 * `ServiceUnDeployTaskResultHandler`.
	 */
	public void onServicePreviewUnDeploy(ActionEvent e) {
		BeanEntity previewTask = getDSIService()
				.getEntityByID(
						"RC-TaskDef",
						null,
						"com.obviro.redcell.inventory.task.TaskDefinition::SERVICE-UNDEPLOY-PREVIEW");

		if (previewTask == null) {
			Notify.getInstance().error("Preview undeploy fail.");
		} else {
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
					this.getCurrentSelection(), previewTask,
					new ServiceUnDeployTaskResultHandler(), true, false);

			String title = msg.get(MSG_CAT, "previewundeploy");
			getView().display(new AsyncPopup(title, null, taskView));
		}
	}

	/**
	 * Inner class that uses the enclosing instance's `msg` and `deployUnDeploy`. `executeResults`
	 * reads `requiresOverride`, which only `validateResults` sets. `validateResults` must
	 * therefore run first for an override deploy to be audited.
	 */
	class ServiceDeployTaskResultHandler implements ITaskResultHandler {
		protected Map<String, ActionExecResult> results;

		protected String status = StringUtils.EMPTY;
		protected boolean valid = Boolean.FALSE;
		protected String actionName;

		/**
		 * Nothing in this class resets the flag to false, so once a result sets it, it stays set
		 * for the life of this handler.
		 */
		boolean requiresOverride = false;

		/**
		 * The default label is entry 0 of the `menu.service` category; the undeploy subclass
		 * replaces it with entry 1.
		 */
		public ServiceDeployTaskResultHandler() {
			super();
			this.actionName = msg.get(MSG_CAT_MENU, 0);
		}

		/**
		 * Only one record allowed.
		 */
		@Override
		public boolean validateResults(List<BeanEntity> targets) {
			// Exactly one result is required. No map, an empty map or several results return false
			// and leave `status` and `valid` unchanged.
			if (results != null && results.size() == 1) {
				ActionExecResult r = results.values().iterator().next();
				boolean success = r.isSuccess();

				if (r.getResult() != null && r.getResult().length() > 0) {
					// regular expression --validate "^\s*-.*$". Note: multi
					// lined compile flag
					Pattern p = Pattern.compile("^\\s*-.*$",
							Pattern.MULTILINE);
					Matcher m = p.matcher(r.getResult());

					// A line whose first non-blank character is '-' marks the preview as needing
					// override; for example "  - vlan 10" matches.
					if (m.find()) {
						requiresOverride = true;
					}

					// The error check runs only when no dash line was found. It is case-sensitive,
					// so "error: timeout" matches but "Error: timeout" does not.
					if (!requiresOverride) {

						// check for "^\s*error:.*$"
						Pattern p2 = Pattern.compile("^\\s*error:.*$",
								Pattern.MULTILINE);
						Matcher m2 = p2.matcher(r.getResult());

						if (m2.find()) {
							requiresOverride = true;
						}
					}

					boolean hasPermission = false;

					// An override needs the stronger override-deploy permission, otherwise the
					// plain deploy permission; both are checked for `EXECUTE`.
					String reqPerm = requiresOverride ? PERM_DEPLOY_OVERRIDE
							: PERM_DEPLOY;

					// The check uses the first authentication from the auth provider.
					hasPermission = PermissionManager.hasPermission(
							AdapterFactory.getAuthProvider()
									.getAuthentication().get(0), reqPerm,
							FunctionalPerm.Permission.EXECUTE);

					valid = hasPermission;

					// The final branch is reached only when `hasPermission` is true, so one of the
					// three messages is always set here.
					if (requiresOverride && !hasPermission) {
						status = msg.get(MSG_CAT_DEPLOY, "nooverride");
					} else if (!requiresOverride && !hasPermission) {
						status = msg.get(MSG_CAT_DEPLOY, "nodeploy");
					} else if (hasPermission) {
						status = msg.get(MSG_CAT_DEPLOY, "ready");
					}

					// A failed preview replaces any permission message but leaves `valid` as the
					// permission result. Example: permission granted and `success` false gives
					// `valid` true, status "failed", and a return of false.
					if (!success) {
						status = msg.get(MSG_CAT_DEPLOY, "failed");
					}

					// The button label switches to the override or plain deploy text, matching the
					// permission chosen above.
					this.actionName = requiresOverride ? msg.get(
							MSG_CAT_DEPLOY, "override")
							: msg.get(MSG_CAT_DEPLOY, "deploy");

					return valid && success;
				} else {
					// Empty or null result text is never valid; only the status differs, depending
					// on whether the task reported success.
					valid = false;
					status = success ? msg.get(MSG_CAT_DEPLOY,
							"success.noresults") : msg.get(
							MSG_CAT_DEPLOY, "failed.noresults");

					return valid;
				}
			}

			return false;
		}

		@Override
		public void executeResults(List<BeanEntity> targets) {
			// Deploys the current selection, and audits it only when the preview text required an
			// override.
			deployUnDeploy(Boolean.TRUE, requiresOverride);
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
			return valid;
		}

		@Override
		public boolean isResultsReady() {
			// Only checks that `setResults` has supplied a map; an empty map still counts as
			// ready.
			return (results != null);
		}

		@Override
		public void setResults(Map<String, ActionExecResult> results) {
			this.results = results;
		}

		@Override
		public String getResultsContent() {
			// Returns the raw text of the single result. Zero or several results, or an exception
			// while reading, give null.
			if ((results != null && results.size() == 1)) {
				try {
					ActionExecResult r = results.values().iterator().next();

					return r.getResult();
				} catch (Exception e) {
					return null;
				}

			}

			return null;
		}
	}

	/**
	 * Undeploy handler that does not scan the result text. `requiresOverride` therefore keeps its
	 * initial false, and the plain deploy permission is the one checked.
	 */
	class ServiceUnDeployTaskResultHandler extends
			ServiceDeployTaskResultHandler {

		public ServiceUnDeployTaskResultHandler() {
			super();

			this.actionName = msg.get(MSG_CAT_MENU, 1);

		}

		@Override
		public boolean validateResults(List<BeanEntity> targets) {

			// Unlike the deploy handler, the task's success flag is not consulted; with one
			// result, the outcome is the permission check alone.
			if (results != null && results.size() == 1) {

				boolean hasPermission = false;

				String reqPerm = requiresOverride ? PERM_DEPLOY_OVERRIDE
						: PERM_DEPLOY;

				hasPermission = PermissionManager.hasPermission(
						AdapterFactory.getAuthProvider()
								.getAuthentication().get(0), reqPerm,
						FunctionalPerm.Permission.EXECUTE);
				valid = hasPermission;

				if (requiresOverride && !hasPermission) {
					status = msg.get(MSG_CAT_UNDEPLOY, "nooverride");
				} else if (!requiresOverride && !hasPermission) {
					status = msg.get(MSG_CAT_UNDEPLOY, "nodeploy");
				} else if (hasPermission) {
					status = msg.get(MSG_CAT_UNDEPLOY, "ready");
				}

				actionName = requiresOverride ? msg.get(MSG_CAT_UNDEPLOY,
						"override") : msg.get(MSG_CAT_UNDEPLOY,
						"deploy");

				LOG.error("Undeploy status = " + status);

				return hasPermission;
			}

			// Reached when there is no result map or more or fewer than one result; `status` and
			// `valid` keep their previous values.
			System.out.println("no results!!");
			return false;
		}

		@Override
		public void executeResults(List<BeanEntity> targets) {
			// Clears the status text before undeploying; no audit record is written for undeploy.
			status = StringUtils.EMPTY;

			deployUnDeploy(Boolean.FALSE, Boolean.FALSE);
		}
	}

	/**
	 * Same lookup-and-popup pattern as the previews, for the service-permanent task definition,
	 * with no result handler.
	 */
	public void onAssignServiceProperties(ActionEvent e) {

		BeanEntity task = getDSIService()
				.getEntityByID(
						"RC-TaskDef",
						null,
						"com.obviro.redcell.inventory.task.TaskDefinition::SERVICE-PERMANENT");

		if (task == null) {
			Notify.getInstance().error("Assign service properties fail.");
		} else {
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
					this.getCurrentSelection(), task);

			String title = msg.get(MSG_CAT, "assignserviceproperties");
			getView().display(new AsyncPopup(title, null, taskView));
		}
	}

	/**
	 * The popup title includes the service name from `getServiceName`, and the input view works on
	 * the menu's handler.
	 */
	public void onServiceRename(ActionEvent e) {
		showPopupAsync(
				msg.fetch("service.actions.rename",
						new String[] { getServiceName() }),
				msg.get("service.actions", "icon"),
				ServiceInputAction.renameService(getHandler()));
	}

	public void onCustomerAssign(ActionEvent e) {
		showPopupAsync(msg.get("service.actions", "assign"),
				msg.get("service.actions", "icon"),
				ServiceInputAction.assignCustomer(getHandler()));
	}

	/**
	 * Runs the integrity check synchronously. An error response shows its message and stops.
	 * Otherwise the returned job ID is shown; this job is not registered for completion, so it
	 * does not trigger `onMessage`.
	 */
	public void onIntegrityCheck(ActionEvent e) {
		LoadedTaskParams p = service().checkServiceIntegrity();

		if (p.hasError()) {
			getAlerts().error(p.getResponse().getMessage());

			return;
		}

		showJobPopup(p.getJobID(), msg.get(MSG_CAT, "integrity"));
	}

	/**
	 * The server picks the diagnostic task for the first selected entity. The task view gets a
	 * reference to its own popup. A service failure becomes an error notification.
	 */
	public void onServiceDiagnostics(ActionEvent e) {
		if (getCurrentSelection().size() > 0) {
			BeanEntity task = null;

			try {
				task = service().getDiagnosticTask(
						getCurrentSelection().get(0).getEntityID());

				DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
						this.getCurrentSelection(), task);

				String title = msg.get(MSG_CAT, "diagnostics");

				AsyncPopup asyncPopup = new AsyncPopup(title, null, taskView);

				taskView.setPopupReference(asyncPopup);

				getView().display(asyncPopup);
			} catch (NVServiceException nse) {
				Notify.getInstance().error(nse.getMessage());
			}
		}
	}

	public void onServiceScheduleDeploy(ActionEvent e) {
		launchScheduleItem(msg.get(MSG_CAT, "scheduledeploy"),
				"com.obviro.redcell.inventory.task.TaskDefinition::SERVICE-DEPLOY");
	}

	public void onServiceScheduleUnDeploy(ActionEvent e) {
		launchScheduleItem(msg.get(MSG_CAT, "scheduleundeploy"),
				"com.obviro.redcell.inventory.task.TaskDefinition::SERVICE-UNDEPLOY");
	}

	/**
	 * Opens the scheduling popup for the given task definition OID, using the task message bundle.
	 */
	private void launchScheduleItem(String title, String taskOID) {
		getView()
				.display(TaskDataEditorView
						.createSchedulePopupForTask(
								MessageFactory
										.load("localization.rctask"),
								getHandler(), taskOID));
	}

	public void onServiceUnDeploy(ActionEvent e) {
		deployUnDeploy(Boolean.FALSE, Boolean.FALSE);
	}

	public void onServiceDeploy(ActionEvent e) {
		deployUnDeploy(Boolean.TRUE, Boolean.FALSE);
	}

	/**
	 * `sids` holds the OIDs of the whole selection. Audit records are written only when both
	 * `audit` and `isDeploy` are true, one per target and only after the job has been submitted.
	 * If the deploy call throws, no audit is written and an error alert is shown.
	 */
	private void deployUnDeploy(boolean isDeploy, boolean audit) {

		try {
			List<String> sids = Functions.foreach(getCurrentSelection(),
					EntityFunctions.toOid());
			String jobId = isDeploy ? service().deploy(sids) : service()
					.unDeploy(sids);

			getListenerFactory().registerJobComplete(jobId, this,
					Integer.valueOf(1), false);

			if (JobViewerSettings.getSettings().showViewerAfterExecution()) {
				showJobPopup(
						jobId,
						msg.fetch(MSG_CAT + (isDeploy ? ".deploy" : ".undeploy"),
								new String[] { getServiceName() }), true);
			} else {
				getAlerts().jobSubmitted(
						msg.fetch(MSG_CAT + (isDeploy ? ".deploy" : ".undeploy"),
								new String[] { getServiceName() }));
			}

			if (audit && isDeploy) {
				for (String target : sids) {
					// audit record code for an overridden deploy
					service().submitAuditRecord(73, target);
				}
			}
		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}

	}

	public void onCleanService(ActionEvent e) {
		spoofOrCleanAction(false);
	}

	public void onSpoofDeploy(ActionEvent e) {
		spoofOrCleanAction(true);
	}

	/**
	 * Unlike the other jobs, delete always opens the job popup, whatever the viewer setting.
	 */
	public void onServiceDelete(ActionEvent e) {
		try {
			List<String> oids = Functions.foreach(getCurrentSelection(),
					EntityFunctions.toOid());
			String jobId = service().deleteService(oids);

			getListenerFactory().registerJobComplete(jobId, this,
					Integer.valueOf(1), false);

			showJobPopup(jobId, msg.get(MSG_CAT, "delete"), Boolean.TRUE);

		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	/**
	 * Spoof shows the asynchronous job popup and clean shows the synchronous one; both fall back
	 * to a plain alert when the viewer setting is off.
	 */
	private void spoofOrCleanAction(boolean isSpoof) {
		try {
			List<String> oids = Functions.foreach(getCurrentSelection(),
					EntityFunctions.toOid());
			String jobId = isSpoof ? service().spoofDeploy(oids) : service()
					.cleanService(oids);

			getListenerFactory().registerJobComplete(jobId, this,
					Integer.valueOf(1), false);

			if (JobViewerSettings.getSettings().showViewerAfterExecution()) {
				if (isSpoof) {
					showJobPopup(jobId, msg.get(MSG_CAT, "spoof"), Boolean.TRUE);
				} else {
					showJobSynchronousPopup(jobId, msg.get(MSG_CAT, "clean"),
							Boolean.TRUE);
				}
			} else {
				getAlerts().jobSubmitted(
						isSpoof ? msg.get(MSG_CAT, "spoof") : msg.get(MSG_CAT,
								"clean"));
			}
		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	/**
	 * Lazily obtains and caches the service client used by all job-submitting handlers.
	 */
	private ISCService service() {
		if (sc == null) {
			sc = ServiceFactory.get(ISCService.class);
		}

		return sc;
	}

	/**
	 * Returns the display name of the single selected bean, read from a type-specific attribute.
	 * Any other entity type gives null, which then becomes the message argument.
	 */
	private String getServiceName() {
		BeanEntity bean = this.getSingleSelection();

		if (bean.getEntityType().equals("SC_Service")) {
			return bean
					.getAttribute("com.obviro.redcell.service.Service_Name")
					.getValue();
		} else if (bean.getEntityType().equals("SCTemplate")) {
			return bean
					.getAttribute(
							"com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_name")
					.getValue();
		} else if (bean.getEntityType().equals("SCPolicy")) {
			return bean
					.getAttribute(
							"com.obviro.redcell.service.inventory.dataview.ServicePolicyEntity_name")
					.getValue();
		} else if (bean.getEntityType().equals("SCPolicyService")) {
			return bean
					.getAttribute(
							"com.obviro.redcell.service.inventory.dataview.PolicyServiceEntity_name")
					.getValue();
		}

		return null;
	}

	/**
	 * With a selection, the wizard is built for the technology type of the single selected
	 * service, and nothing opens if that selection is null. With no selection, a generic discovery
	 * wizard opens.
	 */
	public void onServiceDiscover(ActionEvent e) {

		if (isSelected()) {
			BeanEntity serviceBean = this.getSingleSelection();

			if (serviceBean != null) {
				final String serviceDefType = (String) serviceBean
						.getTypedValue("com.obviro.redcell.service.Service_TechnologyType");
				showPopupAsync(
						msg.get(DISC_MSG_CAT, "new"),
						msg.get(DISC_MSG_CAT, "new.icon"),
						ServiceDiscoveryWizard.createForType(serviceDefType,
								getHandler()));

			}
		} else {
			showPopupAsync(msg.get(DISC_MSG_CAT, "new"),
					msg.get(DISC_MSG_CAT, "new.icon"),
					ServiceDiscoveryWizard.create(null, getHandler()));
		}
	}

	/**
	 * Submits the selected services through the review service held in `sr`, then registers the
	 * job and opens its popup.
	 */
	public void onServiceSubmit(ActionEvent e) {
		try {
			List<String> sids = Functions.foreach(getCurrentSelection(),
					EntityFunctions.toOid());
			String jobId = sr.submitService(sids);

			getListenerFactory().registerJobComplete(jobId, this,
					Integer.valueOf(1), false);
			showJobPopup(jobId, msg.get(MSG_CAT, "submit"), true);

		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obviro.transport.messaging.IMessageListener#onMessage(com.obviro.
	 * transport.messaging.Message)
	 */
	@Override
	public void onMessage(Message message) {
		// Called for jobs registered with `registerJobComplete`, and reloads the menu handler so
		// that states and permissions reflect the job's result.
		getHandler().refresh();
	}

	/**
	 * Reads the capability bit set from the attribute that matches the entity type. Any type other
	 * than `SC_Service` or `SCTemplate` keeps the default 0, meaning no capability bits.
	 */
	Long getCapabilitiesValue(BeanEntity bean) {

		Long capabilities = 0L;

		if (bean.getEntityType().equals("SC_Service")) {

			capabilities = (Long) bean.getAttribute(
					"com.obviro.redcell.service.Service_Capabilities")
					.getTypedValue();

		} else if (bean.getEntityType().equals("SCTemplate")) {

			capabilities = (Long) bean
					.getAttribute(
							"com.obviro.redcell.service.inventory.dataview.ServiceTemplateEntity_capabilities")
					.getTypedValue();

		}

		return capabilities;

	}

	/**
	 * Both service templates and policy templates count as templates.
	 */
	boolean isTemplateType(BeanEntity bean) {

		if (bean.getEntityType().equals("SCTemplate")
				|| bean.getEntityType().equals("SCPolicyTemplate")) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;

	}

	/**
	 * Compares the raw `Service_State` string with `ServiceState.PROVISIONED.value()`. A missing
	 * attribute or value gives false, and an exception is printed and also gives false.
	 */
	boolean isProvisioned(BeanEntity bean) {
		BeanAttribute provisionedState = bean
				.getAttribute("com.obviro.redcell.service.Service_State");

		try {

			if (provisionedState != null) {

				String status = provisionedState.getValue();

				if (status != null
						&& status.equals(ServiceState.PROVISIONED.value())) {
					return Boolean.TRUE;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return Boolean.FALSE;

	}

	/**
	 * Return true if this service is monitoring capable
	 * 
	 * @return
	 */
	public boolean isMonitoringSupported() {
		if (isSingleSelected()) {
			BeanEntity bean = this.getCurrentSelection().get(0);

			Long capabilities = getCapabilitiesValue(bean);

			return BitFlags
					.isSet(capabilities,
							(IValueEnum) ServiceDefinitionProp.MONITORING_SUPPORTED);
		}

		return Boolean.FALSE;
	}

	/**
	 * Return true if service monitoring active
	 * 
	 * @return
	 */
	public boolean isMonitoringActive() {

		// Maps the raw monitoring status through `monStatusValues` to an int code, then to
		// `MonitorStatus`. A value missing from the map makes `Integer.valueOf(null)` throw
		// `NumberFormatException`, which is caught, so the result is false.
		if (isSingleSelected()) {
			BeanEntity bean = this.getCurrentSelection().get(0);

			BeanAttribute monStatus = bean
					.getAttribute("com.obviro.redcell.service.Service_MonitoringStatus");

			try {
				if (monStatus != null) {
					int code = Integer.valueOf(monStatusValues.get(monStatus
							.getValue()));

					return MonitorStatus.valueOf(code) == MonitorStatus.ACTIVE;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		return Boolean.FALSE;

	}

	public void onStartMonitoring(ActionEvent e) {
		startStopMonitoring(true);
	}

	public void onStopMonitoring(ActionEvent e) {
		startStopMonitoring(false);
	}

	/**
	 * Monitoring jobs always open the job popup with the service name in the title, whatever the
	 * viewer setting.
	 */
	private void startStopMonitoring(boolean isStart) {
		try {
			List<String> sids = Functions.foreach(getCurrentSelection(),
					EntityFunctions.toOid());
			String jobId = isStart ? service().startMonitoring(sids) : service()
					.stopMonitoring(sids);

			getListenerFactory().registerJobComplete(jobId, this,
					Integer.valueOf(1), false);

			showJobPopup(
					jobId,
					msg.fetch(MSG_CAT
							+ (isStart ? ".startMonitoring" : ".stopMonitoring"),
							new String[] { getServiceName() }), true);

		} catch (Throwable t) {
			getAlerts().error(t.getMessage());
		}
	}
}
