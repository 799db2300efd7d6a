/*
 * Popup controller that runs a task on target entities. When the task names a target type, it
 * first lets the user pick entities of that type. Each constructor resolves the task bean, the
 * target type and whether one or many targets may be picked. getComponent then either shows an
 * entity selector or runs the task at once. Picks collected in selectionApplied feed
 * executeAction, which builds a DefaultTaskExecutionView inside the stored root panel. onMessage
 * reports the success or error of a message payload and closes the popup.
 */
package com.obviro.netview.app.action;

import com.obviro.netview.app.tasks.ITaskResultHandler;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Registered under CID so the "selection" and "onClose" EL bindings resolve to the most recently
 * built instance.
 */
public class ActionInputAction implements IAsyncComponent<UIComponent>, IPopupContext, IEntitySelectorListener, IPopupCloseHook, IMessageListener<Topic>{

	static final String CID = "acExecuteCntrl";
	static final String MSG_CAT = "actions.popup.input";

	/**
	 * EXECUTE shows the target selector or runs at once; SAVE goes straight to saveView with the
	 * current selection.
	 */
	static enum Action {
		EXECUTE,
		SAVE
	}

	private IMessages msg;
	private IPopupPanel<?,?> popup;
	private IDataSourceHandler<List<BeanEntity>>  handler;
	private boolean isRunning;
	private boolean isSelection;
	private HtmlPanelGroup root;
	private String name;
	/**
	 * Collects the entities of every SELECT_MULTI or SELECT_SINGLE event; it is never cleared
	 * here, so later selections append.
	 */
	private List<BeanEntity> selectionIds = Lists.newArrayList();
	private Action action;
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	private BeanEntity taskBean;
	private String targetType;
	private ITaskResultHandler resultHandler;
	private boolean isMultiSelect;
	/**
	 * Set only on the RC-Task path; when true, RC-TaskDef_TargetType is skipped and only
	 * RC-TaskDef_TargetEntityType is read.
	 */
	private boolean isTaskCollection = false;


	/**
	 * No handler is kept, so close() skips the refresh; the caller supplies the target type and a
	 * result handler.
	 */
	ActionInputAction(BeanEntity task, Action action, String targetType, ITaskResultHandler resultHandler) {

		this.handler = null;
		this.action = action;
		this.msg = MessageFactory.load("localization.rctask");
		this.taskBean = task;
		this.targetType = targetType;
		this.resultHandler = resultHandler;
		this.isMultiSelect = true;

		ComponentRegistry.register(CID, this);

	}

	/**
	 * Resolves the target type for the first selected entity, read as the task.
	 */
	ActionInputAction(IDataSourceHandler<List<BeanEntity>> handler, Action action) {

		this.handler = handler;
		this.action = action;
		this.msg = MessageFactory.load("localization.rctask");
		// The first selected entity is treated as the task; an empty selection throws here.
		this.taskBean = handler.getCurrentSelection().get(0);
		boolean isRCTask = false; 

		if(handler.getCurrentSelection().get(0).getEntityType().contentEquals("RC-Task")){
			isRCTask =true;
		}

		IDSIService service = ServiceFactory.get(IDSIService.class);
		isMultiSelect = true;
		if(taskBean != null){
			targetType = (String) taskBean.getTypedValue("RC-TaskDef_TargetEntityType");
			// With no target entity type on the bean, the type is looked up from stored data.
			if(targetType == null  || targetType.isEmpty()){
				// For an RC-Task, the task is reloaded and its task definition fetched through the
				// RC-Task_TaskDefOID attribute, and only one target may be picked.
				if(isRCTask){
					isMultiSelect =false;

					// Assumes the reload returns at least one bean.
					taskBean = service.getBeanObj(taskBean.getEntityType(), taskBean.getEntityID()).getResults().get(0);
					ReturnParams rps = service.getBeanObj("RC-TaskDef", taskBean.getAttribute("RC-Task_TaskDefOID").getValue());
					List<BeanEntity> listTask = rps.getResults();
					if(listTask != null && listTask.isEmpty() == false){
						// Task definitions whose ID ends with the collection runner suffix skip
						// RC-TaskDef_TargetType.
						isTaskCollection = listTask.get(0).getEntityID().endsWith("TaskCollectionRunner.1");
						if(! isTaskCollection ){
							targetType = (String) listTask.get(0).getTypedValue("RC-TaskDef_TargetType");
						}
						if(targetType == null){
							targetType = (String) listTask.get(0).getTypedValue("RC-TaskDef_TargetEntityType");
						}
					}
				}else{
					// Any other entity is reloaded itself, and RC-TaskDef_TargetType is preferred
					// with RC-TaskDef_TargetEntityType as the fallback.
					List<BeanEntity> list = service.getBeanObj(taskBean.getEntityType(), taskBean.getEntityID()).getResults();
					if(list != null && list.isEmpty() == false){
						targetType = (String) list.get(0).getTypedValue("RC-TaskDef_TargetType");
						if(targetType == null){
							targetType = (String) list.get(0).getTypedValue("RC-TaskDef_TargetEntityType");
						}
					}
				}
			}
		}
		ComponentRegistry.register(CID, this);

	}

	/**
	 * Only for a task that targets the selected entity's type; any other task, or one with no target
	 * type, is refused with an IllegalArgumentException.
	 */
	ActionInputAction(IDataSourceHandler<List<BeanEntity>> handler, BeanEntity task, Action action){

		if(handler.getCurrentSelection().get(0).getEntityType().equals(task.getTypedValue("RC-TaskDef_TargetEntityType"))){

			this.handler = handler;
			this.action = action;
			this.msg = MessageFactory.load("localization.rctask");
			this.taskBean = task;
			this.targetType = (String) taskBean.getTypedValue("RC-TaskDef_TargetEntityType");
			// Single selection, since the target type is the one the user already selected.
			isMultiSelect = false;

			ComponentRegistry.register(CID, this);
		}else{
			throw new IllegalArgumentException("The action does not run on " + handler.getCurrentSelection().get(0).getEntityType());
		}


	}

	public static ActionInputAction executeAction(IDataSourceHandler<List<BeanEntity>> handler){
		return new ActionInputAction(handler, Action.EXECUTE);
	}

	public static ActionInputAction executeAction(BeanEntity task, String targetType, ITaskResultHandler resultHandler){
		return new ActionInputAction(task, Action.EXECUTE, targetType, resultHandler);
	}

	public static ActionInputAction executeAction(IDataSourceHandler<List<BeanEntity>> handler, BeanEntity task){
		return new ActionInputAction(handler, task, Action.EXECUTE);
	}

	public static ActionInputAction executeAction(IDataSourceHandler<List<BeanEntity>> handler, boolean isMultiSelect){
		ActionInputAction retVal =  new ActionInputAction(handler,Action.EXECUTE);
		// Replaces whatever the constructor chose, including the single-select setting of the
		// RC-Task path.
		retVal.setIsMultiSelect(isMultiSelect);
		return retVal;
	}

	public static ActionInputAction executeAction(BeanEntity task, String targetType, ITaskResultHandler resultHandler, boolean isMultiSelect){
		ActionInputAction retVal =  new ActionInputAction(task,Action.EXECUTE, targetType, resultHandler);
		retVal.setIsMultiSelect(isMultiSelect);
		return retVal;
	}

	public static ActionInputAction saveActionTask(IDataSourceHandler<List<BeanEntity>> handler){
		ActionInputAction retVal =  new ActionInputAction(handler,Action.EXECUTE);
		return retVal;
	}
	private void setIsMultiSelect(boolean isMultiSelect) {
		this.isMultiSelect = isMultiSelect;

	}
	@Override
	public void initDataModel() {}

	@Override
	public UIComponent getComponent() {
		// Dispatches on the mode; the default branch returns root, which may still be null.
		switch(action){
		case EXECUTE: 
			return executeView();

		case SAVE : return saveView();

		default: break;
		}
		return root;
	}

	private UIComponent saveView() {

		DefaultTaskExecutionView taskView = null ;
		if(resultHandler == null){
			taskView = new DefaultTaskExecutionView(selectionIds, taskBean);
		}else{
			taskView = new DefaultTaskExecutionView(selectionIds, taskBean, resultHandler, true, true);
		}
		taskView.setPopupReference(popup);
		taskView.initDataModel();
		// A load error closes the popup and throws after notifying the user, so no view is
		// returned.
		if(taskView.getLoadedTask() != null && taskView.getLoadedTask().hasError()){
			Notify.getInstance().error(taskView.getLoadedTask().getResponse().getMessage());
			popup.close();
			throw new RuntimeException(taskView.getLoadedTask().getResponse().getMessage());
		}

		if(root == null){
			root = (HtmlPanelGroup)Component.panel().build();
		}
		root.getChildren().clear();
		root.getChildren().add(taskView.getComponent());
		// A Close button is added only when the task already ran and has no results to show.
		if (taskView.getLoadedTask().isProvidesResults() == false && taskView.getLoadedTask().isExecuted() == true){
			root.getChildren().add(
					Component.buttonGroup() 
					.addButton(
							Component.button(ButtonType.CLOSE)
							.actionListener(EL.get(CID,"onClose")))
							.build());
		} 

		this.popup.resetToCenterPosition();

		return root;
	}

	public UIComponent executeView() {
		// A non-empty target type means the user must pick targets first; otherwise the task runs
		// at once with the empty selectionIds.
		if(isTargetedAction()){
			this.entitySelector = Component.entitySelectionPanel(getTargetEntityType());
			entitySelector
			.listener(this)
			.multiSelect(isMultiSelect)
			.hideOverlayFloatPanel(true);

			// Keeps the selector panel rendered through the "selection" EL binding until a
			// selection is applied.
			this.isSelection = true;

			this.root = (HtmlPanelGroup)
					Component.panel()
					.autoPanelWidth()
					.add(
							Component.panel()
							.add(entitySelector)
							.ve("rendered", EL.get(CID, "selection"), Boolean.class)
							).build();

			this.entitySelector.loadModel();
		} else {
			executeAction();
		}

		return root;
	}

	private boolean isTargetedAction(){
		// A null or empty target type counts as untargeted.
		return StringUtils.isNotEmpty(targetType);
	}

	private String getTargetEntityType(){
		return targetType;
	}

	public void onClose(ActionEvent e){
		close();
	}

	private void close(){
		this.popup.close();
		// Only instances built with a handler refresh it after closing.
		if(this.handler != null){
			this.handler.refresh();
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	public boolean isSelection() {
		return isSelection;
	}

	@Override
	public void setPopupReference(IPopupPanel<?,?> popup) {
		this.popup = popup;

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// For example, picking two ports in a SELECT_MULTI event adds both to selectionIds.
		if (event.getType().equals(EntitySelectionEvent.Type.SELECT_MULTI) || event.getType().equals(EntitySelectionEvent.Type.SELECT_SINGLE)){
			//Add selected entities
			selectionIds.addAll(event.getSelection());

		}
		if(event.getType().isClosingAction()){
			// A closing event with at least one collected entity, other than CANCEL, hides the
			// selector and runs the task; otherwise the popup just closes.
			if(hasSelection() &&  event.getType() != EntitySelectionEvent.Type.CANCEL){
				this.isSelection = false;
				this.isRunning = true;
				switch(action){
				case EXECUTE:  executeAction();
				break;
				default:break;
				}

			}else{
				popup.close();
			}
		}
	}


	/*
	 *  Executes the task
	 *   1) Creates a DefaultTaskExecutionView for the selected targets
	 *   2) Sets up the DefaultTaskExecutionView and loads its data model
	 *   3) Clears the Root Component of any components
	 *   4) Sets the DefaultTaskExecutionView component into the Root Component for rendering
	 */
	private void executeAction() {
		DefaultTaskExecutionView taskView = null ;
		// With a result handler, the view is built through the five-argument constructor; without
		// one, the view gets only the targets and the task.
		if(resultHandler == null){
			taskView = new DefaultTaskExecutionView(selectionIds, taskBean);
		}else{
			taskView = new DefaultTaskExecutionView(selectionIds, taskBean, resultHandler, true, true);
		}
		taskView.setPopupReference(popup);
		taskView.initDataModel();
		// On a load error, the user is notified, the popup closed and a RuntimeException thrown,
		// which escapes to selectionApplied or executeView.
		if(taskView.getLoadedTask() != null && taskView.getLoadedTask().hasError()){
			Notify.getInstance().error(taskView.getLoadedTask().getResponse().getMessage());
			popup.close();
			throw new RuntimeException(taskView.getLoadedTask().getResponse().getMessage());
		}
		
		if(root == null){
			root = (HtmlPanelGroup)Component.panel().build();
		}
		root.getChildren().clear();
		root.getChildren().add(taskView.getComponent());

		if (taskView.getLoadedTask().isProvidesResults() == false && taskView.getLoadedTask().isExecuted() == true){
			root.getChildren().add(
					Component.buttonGroup() 
					.addButton(
							Component.button(ButtonType.CLOSE)
							.actionListener(EL.get(CID,"onClose")))
							.build());
		} 

		// The content changed size, so the popup is recentered.
		this.popup.resetToCenterPosition();
	}


	private boolean hasSelection() {
		return selectionIds != null && !selectionIds.isEmpty();
	}

	@Override
	public boolean isClosePermitted() {
		// The popup may always be closed.
		return true;
	}

	@Override
	public void onMessage(Message message) {
		// The payload is cast to PayloadAction; the notification uses the FacesContext carried by
		// the message.
		PayloadAction action = (PayloadAction) message.getPayload();
		if(action.isSuccess()){
			Notify.getInstance((FacesContext)message.getSessionContext()).success(msg.get(MSG_CAT, 2));
		}else{
			Notify.getInstance((FacesContext)message.getSessionContext()).error(action.getError().getMessage());
		}

		// Closes the popup and refreshes the handler, if any, whatever the outcome.
		close();

	}

	@Override
	public String getLoadingText() {
		// No loading text is provided.
		return null;
	}

}
