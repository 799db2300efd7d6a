/*
 * Backs context-menu actions over the rows selected in a data source view: a data source handler
 * supplies the selection, filter, columns and refresh, and a view source displays popups. The
 * handler, view source and EL context path are injected through setters, and the selection tests
 * and popup methods use those fields directly, so they must be set first. Selection predicates
 * drive menu rendering. The secure variants also compare entity domains with the domain id
 * captured when the object is created, and the link variants publish the selection into the JSF
 * request map. Popup helpers wrap components in generic, async, job or audit popups.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.audit.AuditPanelViewer;
import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.events.IMessageEvent;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.netview.ui.component.popup.panels.JobSyncPopup;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.messaging.Message;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class BaseMenuActionImpl implements IMenuActionExecutor<List<BeanEntity>, PanelPopup> {
	/**
	 * Request-map key under which the single selected entity is published, so EL expressions can
	 * read it.
	 */
	public static final String SELCONTEXT = "SELCONTEXT";
	/**
	 * Request-map key holding the whole selection list, set by isMultiSelectedLink.
	 */
	public static final String SELCONTEXT_MULTI = "SELCONTEXT_M";

	IDataSourceHandler<List<BeanEntity>> handler;
	IPCViewSource<List<BeanEntity>, PanelPopup> vs;
	String contextPath;
	/**
	 * Domain of the current manager, read once when the executor is created; zero turns off the
	 * domain checks in the secure predicates.
	 */
	private long domainId = NVManager.getDomainId();

	/** Sets The El context path for this action executor. */
	@Override
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	/** Returns the EL Context Path for expression references. */
	public String getContextPath() {
		return this.contextPath;
	}

	protected IDataSourceHandler<List<BeanEntity>> getHandler() {
		return this.handler;
	}

	public Filter getFilter() {
		return this.handler.getFilter();
	}

	public String getParentTypeKey() {
		return this.handler.getParentTypeKey();
	}

	public String getExpression(String methodName) {
		// Builds an EL expression that references methodName under the context path given to
		// setContextPath.
		return EL.get(getContextPath(), methodName);
	}

	public List<ColumnDescriptor> getColumns() {
		return handler.getColumnDefinitions();
	}

	protected boolean hasRequestContext() {
		return ContextUtil.hasRequestContext();
	}

	protected IWebContext getRequestContext() {
		return ContextUtil.getRequestContext();
	}

	protected void showNowContextError() {
		Notify.getInstance().error("No underlying context could be found.  Try refreshing the browser view.");
	}

	public List<BeanEntity> getCurrentSelection() {
		return this.handler.getCurrentSelection();
	}

	/**
	 * Returns the first selected entity, or null when nothing is selected; with several selected
	 * it still returns only the first.
	 */
	public BeanEntity getSingleSelection() {
		if (isSelected()) {
			return (BeanEntity) ((List) this.handler.getCurrentSelection()).get(0);
		}
		return null;
	}

	public boolean isSingleSelected() {
		return this.handler.getCurrentSelection().size() == 1;
	}

	/**
	 * True only when exactly one entity is selected and, unless domainId is zero, that entity is
	 * in the same domain; for example, domainId 5 with a selected entity in domain 7 gives false.
	 */
	public boolean isSecureSingleSelected() {
		if (isSingleSelected()) {
			if (this.domainId == 0) {
				return Boolean.TRUE.booleanValue();
			}
			return getSingleSelection().getDomainId() == this.domainId;
		}
		return Boolean.FALSE.booleanValue();
	}

	public boolean isSingleSelectedLink() {
		if (this.handler.getCurrentSelection().size() == 1) {
			// Evaluating this predicate also stores the single entity under SELCONTEXT, so the
			// menu's link expressions can read it during this request.
			FacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("SELCONTEXT",
					((List) this.handler.getCurrentSelection()).get(0));
			return true;
		}
		return false;
	}

	/**
	 * Publishes the entity the same way as isSingleSelectedLink, but only after the domain check
	 * passes.
	 */
	public boolean isSecureSingleSelectedLink() {
		if (isSecureSingleSelected()) {
			FacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("SELCONTEXT",
					((List) this.handler.getCurrentSelection()).get(0));
			return Boolean.TRUE.booleanValue();
		}
		return Boolean.FALSE.booleanValue();
	}

	public boolean isMultiSelectedLink() {
		if (this.handler.getCurrentSelection().size() > 0) {
			FacesContext.getCurrentInstance().getExternalContext().getRequestMap().put("SELCONTEXT_M",
					this.handler.getCurrentSelection());
			return true;
		}
		return false;
	}

	public boolean isSelected() {
		return this.handler.getCurrentSelection().size() > 0;
	}

	/**
	 * An empty selection is false. When domainId is positive, every selected entity must share it;
	 * with domainId zero or below, any non-empty selection passes.
	 */
	public boolean isSelectedSecure() {
		if (isSelected()) {
			if (this.domainId > 0) {
				for (BeanEntity be : getCurrentSelection()) {
					if (be.getDomainId() != this.domainId) {
						return Boolean.FALSE.booleanValue();
					}
				}
			}
			return Boolean.TRUE.booleanValue();
		}
		return Boolean.FALSE.booleanValue();
	}

	public boolean isSelectionMultiple() {
		return this.handler.getCurrentSelection().size() > 1;
	}

	/**
	 * Requires at least two selected entities, all in the caller's domain when domainId is
	 * positive.
	 */
	public boolean isSecureSelectionMultiple() {
		if (isSelectedSecure() && isSelectionMultiple()) {
			return Boolean.TRUE.booleanValue();
		}
		return Boolean.FALSE.booleanValue();
	}

	/**
	 * Enabled only when the registry holds an import/export type for the parent type key, that
	 * type supports single export, and something is selected.
	 */
	public boolean isSelectedExportsEnabled() {
		ImportExportType importExportType = (ImportExportType) Registry.getValue(RegistryType.IMPORT_EXPORT,
				this.handler.getParentTypeKey());
		if ((importExportType != null) && (importExportType.isSingleExportSupported())
				&& (isSelected())) {
			return true;
		}
		return false;
	}

	public boolean isAllExportsEnabled() {
		return Boolean.TRUE.booleanValue();
	}

	/** Sets The Handler for this action executor. */
	@Override
	public void setDataSourceHandler(IDataSourceHandler<List<BeanEntity>> dsHandler) {
		this.handler = dsHandler;
	}

	public void refresh() {
		this.handler.refresh();
	}

	public void updateView() {
		this.handler.updateView();
	}

	/**
	 * Shows a restricted alert built from the Confirmation bound to the triggering component's
	 * "confirm" attribute. If that Confirmation's message is blank, the localized default delete
	 * message is filled in first. Without the attribute nothing happens.
	 */
	public void actionConfirmDelete(ActionEvent e) {
		if (e.getComponent().getAttributes().get("confirm") != null) {
			Confirmation confirm = (Confirmation) e.getComponent().getAttributes().get("confirm");
			if (StringUtils.isBlank(confirm.getMessage())) {
				confirm.setMessage(MessageFactory.get("component.panel.confirmation.confirm_delete"));
			}
			getView().display(new AlertPanel<>(AlertType.RESTRICTED, confirm));
		}
	}

	/**
	 * Works like actionConfirmDelete but keeps the Confirmation's own alert type and message
	 * unchanged.
	 */
	public void actionConfirm(ActionEvent e) {
		if (e.getComponent().getAttributes().get("confirm") != null) {
			Confirmation confirm = (Confirmation) e.getComponent().getAttributes().get("confirm");
			getView().display(new AlertPanel<>(confirm.getAlertType(), confirm));
		}
	}

	/**
	 * Compares each selected entity's attribute value with the first entity's value. Two nulls
	 * count as equal, and a null against a non-null in either order returns false; for example,
	 * values "a", "a", null give false at the third entity. An empty selection returns true.
	 */
	public boolean isSelectedValuesEqual(String attribute) {
		String lastValue = null;
		List<BeanEntity> values = getCurrentSelection();

		for (int i = 0; i < values.size(); i++) {
			BeanEntity current = values.get(i);
			if (i == 0) {
				lastValue = current.getValue(attribute);
			}

			String newValue = current.getValue(attribute);

			if ((lastValue != null) && (newValue == null)) {
				return false;
			}

			if ((newValue != null) && (!newValue.equals(lastValue))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void setViewSource(IPCViewSource<List<BeanEntity>, PanelPopup> vs) {
		this.vs = vs;
	}

	public IPCViewSource<List<BeanEntity>, PanelPopup> getView() {
		return this.vs;
	}

	public void showPopup(String title, String icon, ICustomComponent<?> component) {
		this.vs.display(new GenericPopup(title, icon, component));
	}

	public void showPopup(String title, String icon, UIComponent component) {
		this.vs.display(new GenericPopup(title, icon, component));
	}

	public void showJobPopup(String jobId, String title) {
		showJobPopup(jobId, title, Boolean.FALSE.booleanValue());
	}

	/**
	 * When the job viewer setting is on, opens a popup that tracks jobId; otherwise it only posts
	 * a job-submitted notification titled with title.
	 */
	public void showJobPopup(String jobId, String title, boolean isInfoEnabled) {
		if (JobViewerSettings.getSettings().showViewerAfterExecution()) {
			this.vs.display(new JobPopup(jobId, title, isInfoEnabled));
		} else {
			getAlerts().jobSubmitted(title);
		}
	}

	/**
	 * Makes the same choice as showJobPopup, but the synchronous popup also receives the data
	 * source handler.
	 */
	public void showJobSynchronousPopup(String jobId, String title, boolean isInfoEnabled) {
		if (JobViewerSettings.getSettings().showViewerAfterExecution()) {
			this.vs.display(new JobSyncPopup(jobId, title, isInfoEnabled, this.handler));
		} else {
			getAlerts().jobSubmitted(title);
		}
	}

	public void showAuditPopup(String subjectOID) {
		this.vs.display(AuditPanelViewer.createPopup(MessageFactory.load("localization.audit_messages"), subjectOID));
	}

	public void showPopupAsync(String title, String icon, IAsyncComponent<?> component) {
		this.vs.display(new AsyncPopup(title, icon, component));
	}

	public Notify getAlerts() {
		return Notify.getInstance();
	}

	/**
	 * Routes notifications to the faces context carried by the event rather than the current
	 * thread's context.
	 */
	public Notify getAlerts(IMessageEvent event) {
		return Notify.getInstance(event.getCurrentContext());
	}

	/**
	 * The transport message's session context is cast to FacesContext, so it must hold one.
	 */
	public Notify getAlerts(Message event) {
		return Notify.getInstance((FacesContext) event.getSessionContext());
	}

	public ListenerFactory getListenerFactory() {
		return Factory.getInstance(ListenerFactory.class);
	}
}
