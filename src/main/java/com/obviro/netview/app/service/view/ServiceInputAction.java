/*
 * Drives a popup for one of six service operations: naming a new service, renaming a service,
 * assigning a customer, syncing allocations, and redeploying or undeploying services. A static
 * factory fixes the Action, getComponent builds the matching view, and that view's controls call
 * back into this object through the EL name the constructor registers. Selection actions collect
 * entity ids in selectionApplied, and redeploy or undeploy then pass through a yes/no popup; each
 * then submits work and shows a job viewer or closes the popup. The shared flags isRunning,
 * isSelection and confirmPopupVisible decide what the EL bindings render or disable.
 */
package com.obviro.netview.app.service.view;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.styles.AlertStyle;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent.Type;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.pool.IPoolService;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

/**
 * One instance backs one popup; every EL expression built here resolves its properties and
 * listeners against the object registered under CID.
 */
public class ServiceInputAction implements IAsyncComponent<UIComponent>, IPopupContext, IEntitySelectorListener,
IPopupCloseHook, IMessageListener<Topic>, IAsyncView<String>, IController {
	
	/**
	 * Registry key and EL name for this controller; each binding such as EL.get(CID, "running")
	 * resolves through it.
	 */
	static final String CID = "screnameCntrl";
	
	/**
	 * Message category passed with every localized text lookup.
	 */
	static final String MSG_CAT = "services.popup.input";
	
	/**
	 * Set through setPopupReference; selectionApplied and assignCustomer call it with no null
	 * check, so it has to be set before a selection closes.
	 */
	IPopupPanel<?,?> popup;
	
	/**
	 * Supplies the services currently selected in the calling list; it is null when the listener
	 * constructor is used.
	 */
	IDataSourceHandler<List<BeanEntity>> handler;
	
	/**
	 * isRunning disables buttons and blocks closing for ASSIGN_CUSTOMER; isSelection switches
	 * doAction's view between the entity selector and the loading panel.
	 */
	boolean isRunning, isSelection, isJobVisible;
	
	/**
	 * Outer panel of whichever view was last built; onExecute and showJobPanel swap its children
	 * in place.
	 */
	HtmlPanelGroup root;
	
	String name;
	
	/**
	 * Ids picked in the entity selector; they are replaced on a single pick and appended to on a
	 * multi pick.
	 */
	List<String> selectionIds;
	
	Action action;
	
	EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	
	IMessages msg;
	
	IActionController<String> listener;
	
	SimplePopupBuilder pp;
	
	/**
	 * useConfirmPopup is fixed by the constructor; confirmPopupVisible drives the confirm popup's
	 * "rendered" binding.
	 */
	boolean confirmPopupVisible,useConfirmPopup;
	
	/**
	 * Chooses both the view getComponent builds and the operation run once the user confirms.
	 */
	enum Action {
		RENAME, ASSIGN_CUSTOMER,SYNC_ALLOC, NEW_SERVICE_NAME,UNDEPLOY_SERVICES,REDEPLOY_SERVICES;
	}
	
	/**
	 * Registers this instance under CID, so a second instance registered later under the same key
	 * would take over the EL bindings.
	 */
	ServiceInputAction(IDataSourceHandler<List<BeanEntity>> handler, Action action) {
		this.handler = handler; this.action = action;
		// Only the deploy actions ask for confirmation before running.
		if(action==Action.REDEPLOY_SERVICES || action==Action.UNDEPLOY_SERVICES) useConfirmPopup = true;
		msg = MessageFactory.load("localization.services_messages");
		ComponentRegistry.register(CID, this);
	}
	
	ServiceInputAction(IActionController<String> listener,Action action) {
		// The cast selects the handler overload, because a bare null would match both
		// constructors.
		this((IDataSourceHandler<List<BeanEntity>>)null, action);
		this.listener = listener;
	}
	
	/**
	 * These factories are the public entry points; each pairs a caller-supplied handler or
	 * listener with one Action.
	 */
	public static ServiceInputAction newServiceName(IActionController<String> listener) {
		return new ServiceInputAction(listener,Action.NEW_SERVICE_NAME);
	}
	
	public static ServiceInputAction renameService(IDataSourceHandler<List<BeanEntity>> handler) {
		return new ServiceInputAction(handler,Action.RENAME);
	}
	
	public static ServiceInputAction assignCustomer(IDataSourceHandler<List<BeanEntity>> handler) {
		return new ServiceInputAction(handler,Action.ASSIGN_CUSTOMER);
	}
	
	public static ServiceInputAction syncAllocations(IDataSourceHandler<List<BeanEntity>> handler) {
		return new ServiceInputAction(handler,Action.SYNC_ALLOC);
	}
	
	public static ServiceInputAction redeployServices(IDataSourceHandler<List<BeanEntity>> handler) {
		return new ServiceInputAction(handler,Action.REDEPLOY_SERVICES);
	}
	
	public static ServiceInputAction undeployServices(IDataSourceHandler<List<BeanEntity>> handler) {
		return new ServiceInputAction(handler,Action.UNDEPLOY_SERVICES);
	}

	@Override
	public UIComponent getComponent() {
		// ASSIGN_CUSTOMER, SYNC_ALLOC and both deploy actions share the selector view built by
		// doAction.
		switch(action) {
		case RENAME: return renameView();
		case NEW_SERVICE_NAME: return serviceNameView();
		case ASSIGN_CUSTOMER:
		case SYNC_ALLOC:
		case REDEPLOY_SERVICES:
		case UNDEPLOY_SERVICES	: return doAction();
		}
		// Reached only if a new enum constant is left out of the switch; it returns whatever root
		// was last built, possibly null.
		return root;
	}
	
	/**
	 * Builds the selector view and starts loading its model, so the selector is populated when the
	 * component is returned.
	 */
	public UIComponent doAction() {
		if(useConfirmPopup) {
			// The confirm popup is shown only while confirmPopupVisible is true, which
			// selectionApplied sets after a deploy selection.
			pp = simplePopup("saConfirmPopupId").ve("rendered",this, "confirmPopupVisible",Boolean.class);
			UIComponent ce = AlertStyle.getAlertPanel(AlertType.QUESTION, 
				action==Action.REDEPLOY_SERVICES ? msg.get(MSG_CAT,"confirm.messageRedeploy") : msg.get(MSG_CAT, "confirm.messageUndeploy"));
			ce.getChildren().add(panel().styleCSS("margin-top:10px;")
				.add(buttonGroup()
					.addButton(button().title(msg.get(MSG_CAT,"confirm.yes")).id("saConfirmYes")
						.actionListener(EL.get(CID, "onConfirmYes")))
					.addButton(button().title(msg.get(MSG_CAT,"confirm.no")).id("saConfirmNo")
							.actionListener(EL.get(CID, "onConfirmNo")))).build());
			pp.body(ce);
			// Deploy actions select services, limited by getServiceSelectionFilter to those
			// related to the caller's current selection.
			entitySelector = entitySelectionPanel("SC_Service");
			entitySelector.entityType("SC_Service");
			entitySelector.filter(getServiceSelectionFilter());
		}
		else																							
			entitySelector= action == Action.ASSIGN_CUSTOMER ? entitySelectionPanel("SC-Customer") :
				entitySelectionPanelEquipment();
		// Only ASSIGN_CUSTOMER stays single-select, since assignCustomer uses just the first
		// selected id.
		entitySelector.listener(this).multiSelect(
			action == Action.REDEPLOY_SERVICES || action == Action.UNDEPLOY_SERVICES || action==Action.SYNC_ALLOC)
			.hideOverlayFloatPanel(true);
		// Starts in selection mode, so the selector is rendered and the loading panel is hidden.
		isSelection = true;
		// The first inner panel and the loading panel bind "rendered" to selection and its
		// negation, so exactly one of them is visible at a time.
		root = (HtmlPanelGroup) panel()
			.add(panel().styleCSS("width:650px;")
					.add(entitySelector)
					.ve("rendered",EL.get(CID, "selection"),Boolean.class))
					.add(useConfirmPopup, pp)
			.add(panel().styleCSS("width:350px;").ve("rendered",EL.not(CID, "selection"),Boolean.class)
					.add(panel().loadingPanel(msg.get(MSG_CAT, 1))))
			.add(buttonGroup()
					.addButton(button(ButtonType.CLOSE).actionListener(EL.get(CID, "onClose"))
							.ve("disabled",EL.get(CID, "running"),Boolean.class)))
		.build();
		// Runs after the selector is placed in the tree and its listener is set.
		entitySelector.loadModel();
		return root;
	}
	
	/**
	 * Single text field bound to name; Execute calls onExecute and is disabled while running.
	 */
	public UIComponent renameView() {
		root = (HtmlPanelGroup) panel().styleCSS("width:350px;")
		.add(formLayout().hideHints(true).columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
				.column().addField(msg.get(MSG_CAT, 0), inputText("nsnid").width(250)
						.ve("value",EL.get(CID, "name"),String.class).required(true)))
		.add(buttonGroup()
				.addButton(button(ButtonType.EXECUTE).actionListener(EL.get(CID, "onExecute"))
							.ve("disabled",EL.get(CID, "running"),Boolean.class))
				.addCloseButton(EL.get(CID, "onClose")))
		.build();
		return root;
	}
	
	/**
	 * Same name field as renameView, but Add calls onName and a status component shows while
	 * running.
	 */
	public UIComponent serviceNameView() {
		root = (HtmlPanelGroup) panel().styleCSS("width:350px;")
		.add(formLayout().hideHints(true).columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
				.column().addField(msg.get(MSG_CAT, 0), inputText("nsnid").width(300)
						.ve("value",EL.get(CID, "name"),String.class).required(true)))
		.add(panel().styleClass("infoServiceName").add(image().infoImage()).add(label().noLineHeight().value(msg.get(MSG_CAT, 5))))
		.add(buttonGroup()
				.addButton(button(ButtonType.ADD).title(msg.get(MSG_CAT, 3)).actionListener(EL.get(CID, "onName")))
							.addCloseButton(EL.get(CID, "onClose"))
							.addStatusComponent(EL.get(CID,"running"),msg.get(MSG_CAT, 4)))
		.build();
		return root;
	}
	
	/**
	 * Hands the entered name to the async service; renderView later passes it to the listener.
	 */
	public void onName(ActionEvent e) {
		isRunning = true;
		NVThreadService.asyncSubmit(this,name);
	}
	
	 /**
	  * Renames the first service in the handler's selection, so the handler must hold at least one
	  * entity.
	  */
	 public void onExecute(ActionEvent e) {
		 try {
			 isRunning = true;
			 String id = handler.getCurrentSelection().get(0).getEntityID();
			 String jobId = ServiceFactory.get(ISCService.class).renameService(id, name);
			 // Replaces only the form, the first child, with the job viewer, keeping the button
			 // group.
			 if(JobViewerSettings.getSettings().showViewerAfterExecution())	 root.getChildren().set(0, JobViewer.getViewerWrapped(jobId,true));
			 else popup.closeAsJobSubmitted(popup.getTitle());
			 NVManager.getInstance().refreshSummary(id);
		 }
		 catch(NVServiceException ex) {
			 Notify.getInstance().error(ex.getMessage());
		 }
	 }	
	 
	 public void onClose(ActionEvent e) {	 close();}

	/**
	 * Closes the popup when it is set, then refreshes the caller's data source when one is set.
	 */
	private void close() {
		 if(popup!=null) popup.close();
		 if(handler!=null) handler.refresh();
	 }
	
	public boolean isRunning() { return isRunning;}

	public boolean isSelection() {	return isSelection;}
	
	public boolean isConfirmPopupVisible() { return confirmPopupVisible;}
	
	/**
	 * With no handler, the filter has no criteria; otherwise the targets criterion limits services
	 * to those whose target OID is among the handler's selected entities.
	 */
	Filter getServiceSelectionFilter() {
		Filter filter = new Filter("SC_Service");
		if(handler!=null) {
			BeanInfo bInfo = NVManager.getInstance().getBeanInfo("SC_Service");
			FilterCriteriaGroup  group = new FilterCriteriaGroup(FilterConcatOperator.AND);
			group.addFilter(new FilterValueCriteria(bInfo.getAttributes().get("com.obviro.redcell.service.Service_Name"),FilterOperator.CONTAINS,""));
			List<String> oids = EntityFunctions.toOid().each(handler.getCurrentSelection());
			FilterSetCriteria<String>  targetsCriteria = new FilterSetCriteria<String>(bInfo.getAttributes().get("com.obviro.redcell.service.Service_TargetOID"),FilterOperator.IN,Sets.newHashSet(oids));
			// Marked hidden so the restriction is applied without appearing among the user's
			// filter options.
			targetsCriteria.setProperty(FilterCriteriaProperty.HIDDEN);
			group.addFilter(targetsCriteria);
			filter.setFilterCriteria(group);
		}
		return filter;
	}
	
	public void setPopupReference(IPopupPanel<?,?> popup) {
		this.popup = popup;
	}
	
	public String getName() {	return name;}

	public void setName(String name) {	this.name = name;}

	/**
	 * Records picked ids and, on a closing event, either closes the popup or starts the action.
	 */
	public void selectionApplied(EntitySelectionEvent event) {
		if(event.getType()==Type.SELECT_SINGLE) {
			if(event.getSelection()!=null && event.getSelection().size()>0)
				selectionIds = Lists.newArrayList (event.getSelection().get(0).getEntityID());
		}
		else if(event.getType()==Type.SELECT_MULTI) {
			// Each multi event appends, so ids from repeated events build up and are not
			// de-duplicated.
			if(event.getSelection()!=null && event.getSelection().size()>0) {
				if(selectionIds==null) selectionIds = Lists.newArrayList();
				selectionIds.addAll(Functions.foreach(event.getSelection(), EntityFunctions.toOid()));
			}
		}
		if(event.getType().isClosingAction()) {
			// Closing with nothing picked behaves like cancel.
			if(!hasSelection() || event.getType()==Type.CANCEL)
				popup.close();
			else {
				isRunning = true;
				switch(action) {
				case ASSIGN_CUSTOMER : isSelection = false; assignCustomer();  break;
				case SYNC_ALLOC : isSelection = false; syncAllocations();  break;
				case REDEPLOY_SERVICES: 
				// Deploy actions do not run yet; they show the confirm popup and clear isRunning
				// until onConfirmYes.
				case UNDEPLOY_SERVICES : confirmPopupVisible = true; isRunning=false;break;
				}
			}
		}
	}
	
	/**
	 * Either replaces the whole view with the job viewer and a close button, or closes the popup
	 * marked as job submitted.
	 */
	private void showJobPanel(String jobId) {
		if(JobViewerSettings.getSettings().showViewerAfterExecution()) {
			root.getChildren().clear();
			root.getChildren().add(panel().autoPanelWidth().add(JobViewer.getViewerWrapped(jobId,true)).build());
			root.getChildren().add(buttonGroup().addButton(button(ButtonType.CLOSE).actionListener(EL.get(CID, "onClose"))).build());
		}
		else if(popup!=null)
			popup.closeAsJobSubmitted(popup.getTitle());
	}
	
	private void syncAllocations() {
		try {
			String jobId = ServiceFactory.get(IPoolService.class).syncAllocations(selectionIds);
			showJobPanel(jobId);
		}
		catch(NVServiceException ex) {
			// Back to selection mode with buttons enabled so the user can try again.
			isRunning = false; isSelection = true;
			Notify.getInstance().error(ex.getMessage());
		}
	}
	
	/**
	 * Assigns the first picked customer to every service in the handler's selection.
	 */
	private void assignCustomer() {
		ReturnParams p = ServiceFactory.get(ISCService.class).assignCustomerToServices(selectionIds.get(0), 
			Functions.foreach(handler.getCurrentSelection(), EntityFunctions.toOid()));
		if(p.isSuccess()) {
			// On success isRunning stays true, so isClosePermitted refuses to close until
			// onMessage reports the result and closes.
			Factory.getInstance(ListenerFactory.class).registerActionComplete(p.getToken(),this,true);
		}
		else {
			// On failure the error is shown and the popup closes at once.
			isRunning = false;
			Notify.getInstance().error(p.getResponse().getMessage());
			popup.close();
		}
	}
	
	private void redeployServices() {
		try {
			String jobId = ServiceFactory.get(ISCService.class).reDeploy(selectionIds);
			showJobPanel(jobId);
		}
		catch(NVServiceException ex) {
			Notify.getInstance().error(ex.getMessage());
		}
	}
	
	private void undeployServices() {
		try {
			String jobId =  ServiceFactory.get(ISCService.class).unDeploy(selectionIds);
			showJobPanel(jobId);
		}
		catch(NVServiceException ex) {
			Notify.getInstance().error(ex.getMessage());
		}
	}
	
	/**
	 * Leaves selection mode, so the loading panel shows until showJobPanel replaces the view.
	 */
	public void onConfirmYes(ActionEvent e) {
		isSelection=false; confirmPopupVisible = false;
		if(action==Action.REDEPLOY_SERVICES) redeployServices();
		else if(action==Action.UNDEPLOY_SERVICES) undeployServices();
	}
	
	/**
	 * Declining closes the popup and refreshes the handler without running anything.
	 */
	public void onConfirmNo(ActionEvent e) {
		isSelection=false; confirmPopupVisible=false;
		close();
	}

	public String getELName() {
		return CID;
	}

	public void initDataModel() {
		
	}
	
	/**
	 * Null and empty both count as no selection.
	 */
	private boolean hasSelection() {
		return selectionIds!=null && !selectionIds.isEmpty();
	}
	
	/**
	 * ASSIGN_CUSTOMER may close only when not running; otherwise closing is allowed, and a
	 * listener is first told the action was cancelled.
	 */
	public boolean isClosePermitted() {
		if(action==Action.ASSIGN_CUSTOMER) return !isRunning;
		else if(listener!=null) {
				listener.invokeAction(IActionController.ACTION.CANCEL, null);
		}
		return true;
	}
	
	/**
	 * Completion message for the token registered in assignCustomer; notifications go to the
	 * session context carried by the message, then the popup closes.
	 */
	public void onMessage(Message message) {
		PayloadAction action = (PayloadAction)message.getPayload();
		if(action.isSuccess()) Notify.getInstance((FacesContext)message.getSessionContext()).success(msg.get(MSG_CAT, 2));
		else Notify.getInstance((FacesContext)message.getSessionContext()).error(action.getError().getMessage());
		close();
	}

	/**
	 * Sleeps 400 ms and does no other work; the argument is not used.
	 */
	public void onAsyncExecute(String userObject) { //dummy
		try {
			Thread.sleep(400L);
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the current name to the listener as an UPDATE, then closes the popup.
	 */
	public void renderView(String userObject) {
		if(listener!=null)  listener.invokeAction(IActionController.ACTION.UPDATE, name);
		close();
	}

	public String getLoadingText() {
		return null;
	}
	
}
