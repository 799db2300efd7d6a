/*
 * Shows the repository records in a sortable, paginated table with an add/edit popup and delete
 * confirmations. It registers itself under "DAPRepositories" so the EL expressions built here
 * reach its action methods and getters. initDataModel fills model from IDAPService. addPolicy or
 * the table's EDIT button sets pojo and editAction and rebuilds the popup, whose Apply button
 * validates and then saves asynchronously, with serviceAction receiving the outcome. Deletes call
 * the service synchronously and drop the deleted rows from model on success. The flags
 * isEditInProgress, isSaving and isDeleteConfirmInProgress drive popup visibility and the saving
 * status shown under the table.
 */
package com.obviro.netview.app.dap.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dap.IDAPService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.repo.dto.RepositoryData;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.ClearType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class DAPRepositories implements IServiceCallback, IController, IAsyncComponent<UIComponent>, ITableSortProvider<RepositoryData> { 

	/**
	 * Default repository Name
	 */
	private static final String DEFAULT_REPOSITORY_NAME = "Default Repository";

	private static Log LOG = Logger.getLogger(DAPRepositories.class);

	/**
	 * Name registered with ComponentRegistry and used as the prefix of the EL expressions built
	 * here, so the page bindings and action listeners depend on it.
	 */
	private static final String CONTROLLER = "DAPRepositories";
	
	/**
	 * Prefix for message keys, e.g. appending ".save.success" gives
	 * "dap.repository.edit.save.success".
	 */
	private static final String EDIT_MSG_CAT = "dap.repository.edit";

	private IMessages msg = MessageFactory.load("localization.dap_messages");

	private IDAPService service;
	
	/**
	 * Set true by invokeAction before an async save and cleared when a SAVE result reaches
	 * serviceAction or a delete finishes; exposed as "savingInProgress" for the status component
	 * under the table.
	 */
	private boolean isSaving;
	
	/**
	 * Null until initDataModel succeeds; the table, sorting, row actions and save/delete updates
	 * all read or change this list.
	 */
	private List <RepositoryData> model;
	
	/**
	 * Repository currently being edited or picked for deletion; the popup fields bind to it
	 * through editModel, and applyAction and doRepoDelete act on it.
	 */
	private RepositoryData pojo;
	
	private BeanTableBuilder table;
	
	private boolean isEditInProgress;
	
	/**
	 * ADD or UPDATE; picks the popup title, whether validation passes an id, and which save tag
	 * invokeAction uses.
	 */
	private ACTION editAction;
	
	private boolean isDeleteConfirmInProgress;

	private DAPControlPanelView parent;
	
	/**
	 * Created in getComponent, so rebuildEditPanel only works after the component has been built.
	 */
	private SimplePopupBuilder editpp;
	
	/* NO-OP, simple getters for screen object inclusion only */
	public void displayEditor() { }
	
	
	/**
	 * Registers this instance so EL expressions naming CONTROLLER resolve to it.
	 */
	public DAPRepositories() {
		getService();
		ComponentRegistry.register(CONTROLLER, this);
	}
	
	/**
	 * The delete confirmations are shown through the parent's popup controller, so they need this
	 * constructor rather than the no-argument one.
	 */
	public DAPRepositories(DAPControlPanelView parent) {
		this();
		this.parent = parent;
	}
	
	public boolean isSavingInProgress() { return isSaving; }
	
	private IDAPService getService() {
		
		if (service == null) {
			service = ServiceFactory.get(IDAPService.class);
		}
		
		return service;
	}
	
	/**
	 * Callback for the async saves started in invokeAction; the user object is the tag passed
	 * there, "SAVE_NEW" or "SAVE_EDIT".
	 */
	public void serviceAction(IServiceEvent event) {
		try {
			
			String type = (String) event.getUserObject();
			
			if (type.startsWith("SAVE")) {

				SimpleModelParams<RepositoryData> result = (SimpleModelParams) event.getResult();

				isSaving = false;

				if (result.isSuccess()) {

					Notify.getInstance().success(msg.fetch(EDIT_MSG_CAT + ".save.success"));
					
					// Only new records are appended; an edited record is already the model element
					// that the popup fields wrote into.
					if (type.equals("SAVE_NEW")) {

						List<RepositoryData> newDAPs = result.getModel();

						model.addAll(newDAPs);
					}
				} else {
					Notify.getInstance().error("Unable to save Aging Policies: " + result.getResponse().getMessage());
				}
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Yields "dap.repository.edit.title.new" for ADD; any other action, including null, gives the
	 * ".title.update" key.
	 */
	public String getEditTitleText() {
			
		StringBuilder sb = new StringBuilder();
		sb.append(EDIT_MSG_CAT).append(".title.");
		sb.append(editAction == ACTION.ADD ? "new" : "update");
			
		return msg.get(sb.toString()); 
	}

	public void setEditTitleText(String txt) { }
	
	public UIComponent getComponent() 
	{	
		try 
		{
			// Popup is rendered only while isEditPanelVisible returns true.
			editpp = Component.simplePopup("editreppId").ve("rendered", this, "editPanelVisible", Boolean.class);

			// sortProvider(this, 1) makes sorting go through currentModelFor and valueFor; the id
			// column renders EDIT and DELETE buttons that call tableAction, and 13 rows are shown
			// per page.
			table = Component
				.table().bean("agingRepositoryTable")
					.sort(true).sortProvider(this, 1)
				.column("name", msg.get(EDIT_MSG_CAT, "name"))
				.column("description", msg.get(EDIT_MSG_CAT, "description"))
				.column("path", msg.get(EDIT_MSG_CAT, "path"))
				.column("online", msg.get(EDIT_MSG_CAT, "online"), UserColumnFunctions.boolIconState(BoolState.ONLINE_OFFLINE))
				.column("id", msg.get(EDIT_MSG_CAT, "actions")
							, UserColumnFunctions.cellButtons(EL.get(getELName(), "tableAction")
							, CellButton.EDIT, CellButton.DELETE), 85)
				.modelEL(EL.get(getELName(), "model"))
				.paginated(13);
	
			table.style(SkinType.DEFAULT);
				
			// A fixed size is applied only when there is no parent panel.
			return Component.panel()
				.styleCSS(parent == null ? "width:700px; height:470px;" : null)
				.add(editpp)
				
				.add(Component
						.panelSection().heading(msg.get(EDIT_MSG_CAT, "title"))
						.items()
							.add(Component.button(ButtonType.ADD).title(msg.get(EDIT_MSG_CAT, "button.add")).actionListener(EL.get(getELName(), "addPolicy")))
							.add(Component
								.buttonDropDown("b2", "Options")
								.addItem("removeAll", msg.get(EDIT_MSG_CAT, "button.rem"), EL.get(getELName(), "removeAllPolicies"), ButtonImageType.MINUS, EL.get(getELName(), "isRemoveAllDisabled"))
							)
						.end()
						.add(Component.panel().style().height(425).clear(ClearType.BOTH).margin(Corner.TOP, 2).end()
							.add(Component.panel().add(table))	// table
							.add(Component.panel().style().padding(Corner.TOP,5).end()
								.add(Component.buttonGroup().addStatusComponent(EL.get(CONTROLLER, "savingInProgress"), msg.get(EDIT_MSG_CAT,"saving")))
							)
						)
				).build();
		}
		catch (Exception e) {
			// On any build failure an empty panel is returned.
			e.printStackTrace();
			return Component.panel().build();
		}
	}
	
	/**
	 * The fields write straight into pojo through the editModel bindings, so edits change the
	 * record before Apply is pressed.
	 */
	private PanelBuilder getEditPanel() {
		return Component
			.panel().add(Component
				.panel().style().width(500).height(380).end()
					.add(Component.formLayout().id("DAPEditorGeneralPanel")
						.localization(msg, "dap.repository.edit")
						.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
						.column().widthPercent(90)
							.addField(Component.inputText("name").required(true).readonly(isNameReadOnly()).ve("value", this, "editModel.name", String.class))
							.addField(Component.inputText("description").ve("value", this, "editModel.description", String.class))
							.addField(Component.inputText("path").required(true).ve("value", this, "editModel.path", String.class))
							.addField(Component.checkbox("online").required(true).ve("value", this, "editModel.online", Boolean.class))
						.end()
					)
				).add(getButtonPanel());
	}
	
	/**
	 * The name is read-only for the fail-over repository and for the default repository.
	 */
	private boolean isNameReadOnly() {
		
		// isNotEmpty guards the equals call, so a null name is treated as not the default.
		return pojo.isFailOver() || (StringUtils.isNotEmpty(pojo.getName()) && pojo.getName().equals(DEFAULT_REPOSITORY_NAME));
	}

	public RepositoryData getEditModel() { return pojo; }
	
	public boolean isCloseActionDisabled() { return isEditInProgress; }	
	
	public void removeAllPolicies(ActionEvent e)
	{
		showDeleteAllConfirm();
	}
	
	/**
	 * Works on a copy so model stays intact until the service confirms the delete; e.g. model
	 * [Default Repository, A, B] sends [A, B], then removes A and B from model on success.
	 */
	public void doDeleteAllPolicies(ActionEvent e)
	{
		if (CollectionUtils.isNotEmpty(model))
		{
			List<RepositoryData> reposToDelete = Lists.newArrayList(model);
			
			// we can not delete the default repository
			if (CollectionUtils.isNotEmpty(reposToDelete))
			{
				Iterator<RepositoryData> iter = reposToDelete.iterator(); 
				
				while(iter.hasNext())
				{
					RepositoryData repo = iter.next();
					
					if (repo.getName().equals(DEFAULT_REPOSITORY_NAME))
					{
						iter.remove();
						// Only the first record with the default name is excluded.
						break;
					}
				}
			}
			
			deleteRepositories(reposToDelete);
		}	
	}
	
	public void addPolicy(ActionEvent e)
	{
		// The server creates a blank record; it becomes pojo and enters model only after a
		// successful SAVE_NEW.
		SimpleModelParams<RepositoryData> result = getService().createRepository();
		
		if (result.isSuccess()) {
		
			isEditInProgress = true;
			editAction = ACTION.ADD;
			
			pojo = result.getModel().get(0);
			
			rebuildEditPanel();
		}
		else {
			Notify.getInstance().error("Unable to create new Repository: " + result.getResponse().getMessage());
		}
	}
	
    /**
     * Closing the popup header hides the editor without saving.
     */
    public void onPopupClose(ActionEvent e) { isEditInProgress = false; }
	
	private void rebuildEditPanel() {
		editpp.header(EL.get(CONTROLLER, "onPopupClose"), null, getEditTitleText());
		editpp.body(getEditPanel());
	}
	
	public List<RepositoryData> getModel() { return model; }
	
	/**
	 * True when model is null or empty, which disables the remove-all menu item.
	 */
	public boolean isRemoveAllDisabled(String id) { return CollectionUtils.isEmpty(model); }
	
	public boolean isEditPanelVisible() { return isEditInProgress; }
	
	public boolean isDeletePanelVisible() { return isDeleteConfirmInProgress; }
		
	public String getLoadingText() {
		return msg.fetch(EDIT_MSG_CAT + ".load.text");
	}
	
	/**
	 * On failure model keeps its previous value and an error is shown.
	 */
	public void initDataModel() {
		try {
			
			SimpleModelParams<RepositoryData> result = getService().getRepositories();
			
			if (result.isSuccess()) {
				model = result.getModel();
			}
			else {
				Notify.getInstance().error("Unable to get Repositories. Error: " + result.getResponse().getMessage());
			}
		}
		catch (Exception e) {e.printStackTrace();}
		
	}
	
	public String getELName() { return CONTROLLER; }	
	
	public String getEL(String attribute) { return EL.get(CONTROLLER, attribute); }
	
	/**
	 * The clicked button and row come from the "actionId" and "rowIndex" request parameters;
	 * rowIndex is used as an index into model.
	 */
	public void tableAction(ActionEvent e) {
		
		CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		
		switch (buttonClicked) {
			
			case EDIT:
				pojo = model.get(rowIndex);
				
				if (pojo != null)
				{
					editAction = ACTION.UPDATE;
					isEditInProgress = true;
						
					rebuildEditPanel();
				}
				break;
			case DELETE:
				
				// The flag is set before the default-name check, so it is also set when the delete
				// is refused.
				isDeleteConfirmInProgress = true;
				
				pojo = model.get(rowIndex);
				
				String currentDeleteId = pojo.getName();
				
				if (currentDeleteId.equals(DEFAULT_REPOSITORY_NAME))
				{
					Notify.getInstance().error("Unable to Delete", "The default repository can not be deleted.");
				}
				else
				{
					showDeleteSingleConfirm(currentDeleteId);
				}
				
				break;
		}
	}
	
	/**
	 * Deletes the record picked by the last DELETE click; this is the confirmation's callback.
	 */
	public void doRepoDelete(ActionEvent event) {
		
		isDeleteConfirmInProgress = false;
				
		deleteRepositories(Lists.newArrayList(pojo));
	}
	
	/**
	 * Runs synchronously; on success the records are removed from model by RepositoryData
	 * equality.
	 */
	private void deleteRepositories(List<RepositoryData> removedDAPs) {
		
		ReturnParams result = getService().deleteRepositories(removedDAPs);
		
		isSaving = false;
		
		if (result.isSuccess()) {
			
			Notify.getInstance().success(msg.fetch("dap.repository.edit.delete.success"));
			
			model.removeAll(removedDAPs);
		}
		else {
			Notify.getInstance().error("Unable to Delete", result.getResponse().getMessage());
		}		
	}
	
	/**
	 * ADD and UPDATE start an async save tagged so serviceAction can tell them apart, then close
	 * the popup at once without waiting for the result; any other action is only logged.
	 */
	public void invokeAction(ACTION action, RepositoryData repo) {
		
		switch (action) {
			
			case ADD:
				
				isSaving = true;
				
				ServiceExecutor.runAsync(getService(), this, "SAVE_NEW").saveRepositories(Lists.newArrayList(repo));
				
				isEditInProgress = false;
				break;
			case UPDATE:
				
				isSaving = true;
				
				ServiceExecutor.runAsync(getService(), this, "SAVE_EDIT").saveRepositories(Lists.newArrayList(repo));
				
				isEditInProgress = false;
				break;
			case CANCEL:
				isEditInProgress = false;
				break;
			default:
				LOG.error("Unsupported action: " + action);
				break;
		}
	}
	
	private void showDeleteSingleConfirm(String deleteId) {
		
		String confirmMessage = msg.fetch("dap.repository.confirm.delete.repository", new String[] {deleteId});

		String deleteCallback = getEL("doRepoDelete");
		
		Confirmation confirm = Confirmation.createDelete(deleteCallback, true, confirmMessage);
		
		AlertPanel<Object> alertpanel = new AlertPanel<Object>(AlertType.RESTRICTED, confirm);

		parent.getPopupController().display(alertpanel);
	}
	
	private void showDeleteAllConfirm() {
		
		String confirmMessage = msg.get("dap.repository.confirm.delete.reporistories");

		String deleteCallback = getEL("doDeleteAllPolicies");
		
		Confirmation confirm = Confirmation.createDelete(deleteCallback, true, confirmMessage);
		
		AlertPanel<Object> alertpanel = new AlertPanel<Object>(AlertType.RESTRICTED, confirm);

		parent.getPopupController().display(alertpanel);
	}
	
	/**
	 * A new record passes id -1 so the uniqueness check does not exclude an existing row; the name
	 * is checked before the path, only the first problem is reported, and null means valid.
	 */
	public String validateAction(ACTION action, RepositoryData model) {

		boolean isNew = (editAction == ACTION.ADD);
		
		long id = (isNew ? -1 : model.getId());
		
		if (getService().isRepositoryIdInUse(isNew, model.getName(), id)) {
			return msg.fetch(EDIT_MSG_CAT + ".validate.duplicate.id", new String[] {model.getName()});
		}
		else if (isInvalidPath(model.getPath())) {
			return msg.fetch(EDIT_MSG_CAT + ".validate.invalid.path", new String[] {model.getPath()});
		}
		
		return null;
	}
	
	/**
	 * Rejects paths containing ? " < > * or |, e.g. "/data/a*b" is invalid while "/data/ab"
	 * passes.
	 */
	private boolean isInvalidPath(String path) {
		
		if (path.indexOf('?') > -1 || path.indexOf('\"') > -1 || 
				path.indexOf('<') > -1 ||	path.indexOf('>') > -1 || path.indexOf('*') > -1 ||    
				path.indexOf('|') > -1) {
			return true;
		} 
		
		return false;
	}
	
	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup().enabledTopBorderLine(true)
			.addApplyButton(EL.get(CONTROLLER, "applyAction"))
			.addCancelButton(EL.get(CONTROLLER, "cancelAction"))
				.noLeftMargin(true);
	}
	
	/**
	 * When validation fails the popup stays open, because isEditInProgress is left unchanged.
	 */
	public void applyAction(ActionEvent e) {
		if (isValid(pojo)) {
			invokeAction(editAction, pojo);
		}
	}
	
	private boolean isValid(RepositoryData pojo) {
		
		String validationMsg = validateAction(editAction, pojo);
		
		if (StringUtils.isEmpty(validationMsg)) {
			return true;
		}
		else {
			Notify.getInstance().error("Invalid Repository", validationMsg);
		}
		
		return false;
	}
	
	public void cancelAction(ActionEvent e) {
		invokeAction(ACTION.CANCEL, pojo);
	}
	
	/**
	 * Returns model whatever id is passed; only provider id 1 is registered.
	 */
	public List<RepositoryData> currentModelFor(int sortProviderId) { return model;	}

	/**
	 * Returns null for any other column, such as "id".
	 */
	public Comparable<?> valueFor(RepositoryData bean, String columnName) {
	
		if ("name".equals(columnName)) {
			return bean.getName();
		}
		else if ("description".equals(columnName)) {
			return bean.getDescription();
		}
		else if ("path".equals(columnName)) {
			return bean.getPath();
		}
		else if ("online".equals(columnName)) {
			return bean.isOnline();
		}
		else {
			return null;
		}	
	}
}
