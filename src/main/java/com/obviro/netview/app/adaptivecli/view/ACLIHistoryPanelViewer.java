/*
 * Shows a popup listing past runs for the task-definition entity passed in as context. It holds a
 * paginated table of AC_RunHistory records, filtered to the context's implementor OID and listed
 * newest first, plus a detail panel and a button group that carries a close button and a
 * running-jobs status. Each instance registers itself under CID, so the table, buttons and status
 * reach its getters and action methods through expressions built with that id. Selecting one row
 * shows its details, and selecting exactly two compares them. The execute button starts a run,
 * stores the returned job token in currentJobs and subscribes to job completion; onMessage later
 * drops the job and reloads the model.
 */
package com.obviro.netview.app.adaptivecli.view;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.payload.JobPayload;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class ACLIHistoryPanelViewer implements ICustomComponent<UIComponent>, IPopupContext, RowSelectionListener, IMessageListener<Topic> {

	/**
	 * Message category used for the popup title, the section heading and notification texts;
	 * ".jobs" is appended for the status text.
	 */
	final static String MSG_CAT = "popup.history";

	static final String CID = "acliHistoryPnlViewerId";

	/**
	 * User key passed to registerJobComplete and matched again in onMessage to recognise
	 * completions of runs started here.
	 */
	final static int EXECUTE_KEY = 1;

	final IMessages msg = MessageFactory.load("localization.acli_messages");
	private BeanEntity context;
	private List<BeanEntity> model;
	private IPopupPanel<?, ?> popup;
	private ACLIHistoryDetailPanel details;
	private IAdaptiveCLIService service;
	private ListenerFactory listener;

	public static ACLIHistoryPanelViewer create(final BeanEntity context) {
		return new ACLIHistoryPanelViewer(context);
	}

	/**
	 * Based on context selected.
	 */
	public static GenericPopup createPopup(final IMessages msg, final BeanEntity context) {
		// The context must have an entry in the manager's summary map, because its name fills the
		// popup title.
		BeanSummary beanSummary = NVManager.getInstance().getSummary().get(context.getEntityID());
		return new GenericPopup(msg.fetch(MSG_CAT, new String[] { beanSummary.getName() }), msg.get(MSG_CAT, 1),
				ACLIHistoryPanelViewer.create(context));
	}

	/**
	 * Maps each running job token to the history OID it was started for; a non-empty map turns the
	 * running status on.
	 */
	private Map<String, String> currentJobs = Maps.newHashMap();

	ACLIHistoryPanelViewer(final BeanEntity context) {
		this.context = context;
		// Registering makes every CID-based expression in the built view resolve to this instance.
		ComponentRegistry.register(CID, this);
	}


	@Override
	public UIComponent getComponent() {

		// details is created here, so row selection handlers depend on getComponent having run
		// first.
		details = ACLIHistoryDetailPanel.create(EL.chain(CID, "details"));
		PanelBuilder root = Component.panel().styleCSS("width:800px;");
		root.add(//

				Component.panelSection().heading(msg.get(MSG_CAT, "results")).add(Component.panel().add(getTable())))//
				.add(details.getComponent())//
				.add(Component.buttonGroup()//
						.addCloseButton(EL.get(CID, "onClose"))//
						.addStatus(EL.get(CID, "runningStatus"), EL.get(CID, "runningStatusText")));
		return root.build();
	}

	private EntityTableBuilder getTable() {

		// Six rows per page; multi-selection is what allows the two-row compare in
		// rowSelectionChange.
		EntityTableBuilder table = Component.table().entity("auditViewer", NVManager.getInstance().getBeanInfo("AC_RunHistory")).paginated(6).rowSelectListener(this).multiSelection()//
				.dataModelEL(EL.get(CID, "model"));

		// A target-based task uses the registry's summary columns, otherwise a fixed set of five
		// columns is shown.
		if (isTargetBasedAction()) {
			table.columns(Registry.getColumns("AC_RunHistory", ViewContext.SUMMARY));
		} else {
			table.column("AC_RunHistory_RunDate");
			table.column("AC_RunHistory_Type");
			table.column("AC_RunHistory_Status");
			table.column("AC_RunHistory_ResultVersion");
			table.column("AC_RunHistory_UserOID");
		}

		// The domain column is added only when the current domain id is 0.
		if (NVManager.getDomainId() == 0l) {
			table.column("AC_RunHistory_DomainId");
		}

		// Width-75 action column whose execute and delete buttons both post to tableAction.
		table.column("action", MessageFactory.get("tablecolumn.actions"), 75, UserColumnFunctions.cellButtons(EL.get(CID, "tableAction"), //
				UserColumnFunctions.TableCellButton.CellButton.EXECUTE, UserColumnFunctions.TableCellButton.CellButton.DELETE));
		return table;
	}


	private boolean isTargetBasedAction() {
		// True only when a context exists and its target entity type is a non-empty string.
		return context != null && StringUtils.isNotEmpty((String) context.getTypedValue("RC-TaskDef_TargetEntityType"));
	}


	public boolean isRunningStatus() {
		return MapUtils.isNotEmpty(currentJobs);
	}

	public String getRunningStatusText() {
		return msg.fetch(MSG_CAT + ".jobs", new String[] { String.valueOf(currentJobs.size()) });
	}

	public ACLIHistoryDetailPanel getDetails() {
		return details;
	}

	/**
	 * Returns null when the context has no implementor OID; otherwise matches ActiveConfigOID
	 * against a one-element set and sorts by run date, newest first.
	 */
	private Filter getFilter() {
		BeanInfo entityType = NVManager.getInstance().getBeanInfo("AC_RunHistory");
		Filter f = new Filter("AC_RunHistory");
		String acliOid = (String) context.getTypedValue("RC-TaskDef_ImplementorOID");
		if (StringUtils.isNotEmpty(acliOid)) {
			List<String> oids = Lists.newArrayList(acliOid);
			f.setFilterCriteria(new FilterReferenceCriteria("AC_RunHistory", entityType.getAttribute("AC_RunHistory_ActiveConfigOID"), FilterOperator.EQUAL, new HashSet(oids)));
			f.setOrderDescending(true);
			f.setOrderBy("AC_RunHistory_RunDate");
			return f;
		} else
			return null;
	}

	/**
	 * Loaded once with at most 100 rows, then cached; onMessage replaces the list and DELETE
	 * removes from it directly.
	 */
	public List<BeanEntity> getModel() {
		if (model == null) {
			ReturnParams params = ServiceFactory.get(IDSIService.class).getEntitiesFromFilter(100, getFilter());
			model = params.getResults();
		}
		return model;
	}

	public void onClose(final ActionEvent e) {
		this.popup.close();
	}

	@Override
	public void rowSelectionChange(final SelectionEvent e) {
		// Any failure, for example an index past the model's end, just clears the details panel.
		try {
			if (!e.isRowSelected())
				details.clearDetails();
			else if (e.isMultipleSelection()) {
				List<Integer> selectedRows = e.getSelectedRows();
				// Only exactly two rows are compared, in selection order, used as model indexes:
				// selecting rows 1 and 4 compares model[1] with model[4], while one or three rows
				// clear the panel.
				if (CollectionUtils.isNotEmpty(selectedRows) && selectedRows.size() == 2) {
					details.compareResults(model.get(selectedRows.get(0)), model.get(selectedRows.get(1)));
				} else {
					details.clearDetails();
				}
			} else {
				if ((model != null) && (e.getSelectedRow() < model.size()))
					details.setDetails(model.get(e.getSelectedRow()));
				else
					details.clearDetails();
			}
		} catch (Throwable t) {
			this.details.clearDetails();
		}
	}

	@Override
	public void setPopupReference(final IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	public void tableAction(final ActionEvent e) {
		try {
			// The request parameters name the clicked button and its row; an unknown actionId or a
			// non-numeric rowIndex throws and is reported by the outer catch.
			UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			switch (buttonClicked) {
			case EXECUTE:
				try {
					BeanEntity executeObj = this.model.get(rowIndex);
					if (executeObj == null) {
						Notify.getInstance().error("Unable to execute item due to internal model error. Please try again.");
						return;
					}
					String oid = executeObj.getEntityID();
					// A history entry that already has a running job is not started again.
					if (!hasJobFor(oid)) {
						ReturnParams result = getService().executeHistoricalRun(oid);
						if (result.isSuccess()) {
							// Completion is delivered to onMessage under EXECUTE_KEY; the token is
							// also the key in currentJobs, so onMessage can remove it by the
							// payload id.
							getListenerFactory().registerJobComplete(result.getToken(), this, EXECUTE_KEY, false);
							addJob(result.getToken(), oid);
						} else {
							Notify.getInstance().error(result.getResponse().getMessage());
						}
					}
				} catch (Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			case DELETE:
				try {
					// The row leaves the cached model before the server call; when the delete
					// fails, an error is shown but the row is not put back.
					BeanEntity executeObj = this.model.remove(rowIndex);
					if (executeObj == null) {
						Notify.getInstance().error("Unable to delete item due to internal model error. Please try again.");
						return;
					} else {
						String oid = executeObj.getEntityID();
						ReturnParams result = getService().deleteHistoricalRuns(Lists.newArrayList(oid));
						if (result.isSuccess()) {
							Notify.getInstance().success(msg.get(MSG_CAT, "delete"));
						} else {
							Notify.getInstance().error("Unable to delete: " + result.getResponse().getMessage());
						}
					}
				} catch (Exception ex) {
					Notify.getInstance().error(ex.getMessage());
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Notify.getInstance().error(ex.getMessage());
			ex.printStackTrace();
		}
	}


	/**
	 * Looked up on first use and kept for later calls.
	 */
	private ListenerFactory getListenerFactory() {
		if (listener == null) {
			listener = Factory.getInstance(ListenerFactory.class);
		}
		return listener;
	}

	/**
	 * Looked up on first use and kept for later calls.
	 */
	private IAdaptiveCLIService getService() {
		if (service == null) {
			service = ServiceFactory.get(IAdaptiveCLIService.class);
		}
		return service;
	}

	@Override
	public void onMessage(final Message message) {
		// Only JOB_COMPLETE messages with a non-negative user key are handled. A failed job only
		// removes its entry from currentJobs, and a failed reload keeps the old model.
		if (message.getTopic().equals(DestinationTopics.JOB_COMPLETE)) {
			try {
				JobPayload job = (JobPayload) message.getPayload();
				if (message.getUserKey() > -1) {
					switch (message.getUserKey()) {
					case EXECUTE_KEY:
						removeJob(job.getId());
						if (job.isSuccess()) {
							// Alerts go to the session context carried by the message rather than
							// to the current request.
							getAlerts(message).success(msg.get(MSG_CAT, "executed"));
							// go get new history
							ReturnParams params = ServiceFactory.get(IDSIService.class).getEntitiesFromFilter(100, getFilter());
							if (params.isSuccess()) {
								model = params.getResults();
							}
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				Notify.getInstance((FacesContext) message.getSessionContext());
				e.printStackTrace();
			}
		}
	}

	private void removeJob(final String jobId) {
		// The non-empty guard makes removing an unknown or already finished token a no-op.
		if (MapUtils.isNotEmpty(currentJobs)) {
			currentJobs.remove(jobId);
		}
	}

	private void addJob(final String jobId, final String historyOid) {
		currentJobs.put(jobId, historyOid);
	}

	/**
	 * Scans the map's values, so the lookup is by history OID rather than by job token.
	 */
	private boolean hasJobFor(final String historyOid) {
		if (MapUtils.isNotEmpty(currentJobs)) {
			Collection<String> values = currentJobs.values();
			if (CollectionUtils.isNotEmpty(values)) {
				return values.contains(historyOid);
			}
		}
		return false;
	}


	public Notify getAlerts(final Message message) {
		return Notify.getInstance((FacesContext) message.getSessionContext());
	}
}
