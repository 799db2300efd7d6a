/*
 * Backs an editable table of DAP items as a faces controller, registered under the name DAPView so
 * that EL bindings resolve to this instance. initDataModel loads the supported DAP types and the
 * item list from IDAPService, and getComponent then builds the editor popup, the type-selection
 * panel, the sortable table and the bulk enable, disable and execute links, so it must run
 * afterwards. Adds, edits and bulk enable or disable save asynchronously, and their results come
 * back through serviceAction by a tag string. Deletes and executions call the service
 * synchronously. Each action changes the shared model list in place.
 */
package com.obviro.netview.app.dap.view;

import com.obviro.netview.app.dap.function.DAPTypeItemsFunction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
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
import com.obviro.nvsi.inventory.dap.model.DAP;
import com.obviro.nvsi.inventory.dap.model.DAPType;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.ClearType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * IServiceCallback receives the asynchronous save results, IActionController receives the editor
 * popup's ADD, UPDATE and CANCEL callbacks, and ITableSortProvider supplies the sort values for
 * the table.
 */
public class DAPTable
implements IServiceCallback, IController, IAsyncComponent<UIComponent>, IActionController<DAP>, ITableSortProvider<DAP> {
	
	private static Log LOG = Logger.getLogger(DAPTable.class);
	
	/**
	 * Returned by getELName, used as the root of every EL binding built here, and used as the
	 * registry key in the constructor, so all three must stay the same string.
	 */
	private static final String CONTROLLER = "DAPView";
	private static final String VIEW_MSG_CAT = "dap.view.edit";
	private static final String TABLE_MSG_CAT = "dap.view.edit.table";
	private static final String TITLE_MSG_CAT = "dap.view.editor.fields";

	//Localization
	private IMessages msg = MessageFactory.load("localization.dap_messages");

	// Data model
	private IDAPService service;
	/**
	 * Set by invokeAction before an asynchronous save and cleared in serviceAction for any SAVE
	 * tag; the status component reads it through savingInProgress.
	 */
	private boolean isSaving;
	/**
	 * Null until initDataModel loads it successfully; the table, sorting, bulk actions and deletes
	 * all read and mutate this same list.
	 */
	private List<DAP> model;
	/**
	 * Rebuilt on every deleteDAP call and holds only the items that were already persisted when
	 * the delete was requested.
	 */
	private List<DAP> deletedModels;
	private BeanTableBuilder table;

	//Edit AgingPolicy Panel
	private boolean isEditInProgress;
	/**
	 * Created in getComponent; addPolicy, tableAction and applyFilterClicked fill its header and
	 * body, so they depend on getComponent having run.
	 */
	private SimplePopupBuilder editpp;

	//Popup panel and table elements for selecting type to filter by
	private HtmlPanelGroup selectTypePanel;	
	/**
	 * When non-null, initDataModel loads only this type and addPolicy skips the type-selection
	 * panel.
	 */
	private DAPType filterByDAPType;
	private boolean isSelectingTypeInProgress;
	/**
	 * Bound to the select list and parsed with DAPType.valueOf in applyFilterClicked.
	 */
	private String selectedAgingType;
	
	//Used to adjust some UI components when view is dropped on the Control Panel
	boolean isControlPanel;
	/**
	 * The row last chosen in tableAction; doDAPDelete acts on it after the confirmation popup
	 * returns.
	 */
	private DAP pojo;

	//used to display the delete confirmation popups
	private DAPControlPanelView parent;

	/**
	 * Filled in initDataModel and turned into select items when getComponent builds the type
	 * panel.
	 */
	private List<DAPType> supportedDAPTypes;
	
	
	/**
	 * Looks up the service and registers this controller. 
	 */
	DAPTable() {
		getService();
		ComponentRegistry.register(CONTROLLER, this);
	}
	
	public DAPTable(boolean isControlPanel, DAPControlPanelView parent) {
		this();
		this.isControlPanel = isControlPanel;;
		this.parent = parent;
	}
	
	/**
	 * Shows only the policies of the given type. 
	 */
	public DAPTable(DAPType filterByType) {
		this();
		this.filterByDAPType = filterByType;
	}
	
	public void displayEditor() { }
	
	public boolean isSavingInProgress() {
		return isSaving;
	}

	/**
	 * Looks the service up lazily; the constructor calls it first, so later calls normally return
	 * the cached instance.
	 */
	private IDAPService getService() {
		if (service == null)
			service = ServiceFactory.get(IDAPService.class);
		return service;
	}

	@Override
	public void serviceAction(IServiceEvent event) {
		// The user object is the tag passed to ServiceExecutor.runAsync, and only tags starting
		// with SAVE are handled; any exception is printed and swallowed.
		try {
			String type = (String) event.getUserObject();
			if (type.startsWith("SAVE")) {
				SimpleModelParams<DAP> result = ((SimpleModelParams<DAP>)event.getResult());
				// Cleared whether the save succeeded or failed, so the saving indicator always
				// stops.
				isSaving = false;
				if(result.isSuccess()) {
					Notify.getInstance().success(msg.fetch("dap.view.edit.save.success"));
					if(type.equals("SAVE_NEW")) {
						// Only SAVE_NEW appends the returned items, because a new item is not yet
						// in model; SAVE_EDIT, SAVE_ENABLE and SAVE_DISABLE act on objects that
						// are already in the list.
						List<DAP> newDAPs = result.getModel();
						model.addAll(newDAPs);
					}
				}
				else {
					Notify.getInstance().error("Unable to save Aging Policies: " +
							result.getResponse().getMessage() );
				}			
			} 
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public UIComponent getComponent() {
		try {
			// Rendered only while isEditPanelVisible, that is isEditInProgress, is true.
			editpp = Component.simplePopup("editppId")
					.ve("rendered", this, "editPanelVisible", Boolean.class);
				
			// Rendered from isSelectingTypeInProgress; the left offset is 50% inside the control
			// panel and 200px otherwise, and %% escapes the percent sign for String.format.
			selectTypePanel = (HtmlPanelGroup) Component.panel().overlayPopupStyleBody()
					.styleCSS(String.format("line-height: 200%%; float: left; position:absolute; z-index:30000; "
							+ "left: %s; top: 121px; height: 295px; width: 300px;", isControlPanel ? "50%" : "200px" ))
					.ve("rendered", this, "selectTypePanelVisible", Boolean.class)
				.add(Component.panel().overlayPopupStyleHeader("Select Aging Type"))
				.add(Component.panel()
						.add(Component.formLayout().id("DAPViewArchiveTypePanel").localization(msg, VIEW_MSG_CAT)
							.columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(100)
							.addField(Component.selectOne("type")
									.autoSort().partialSubmit(true).style().width(280).end()
									.size(14) 
									.ve("value", this, "selectedAgingType", String.class)
									.addItems(new DAPTypeItemsFunction().apply(supportedDAPTypes))
									)))
				.add(Component.panel().style().padding(Corner.LEFT, 10).end()
				.add(Component.buttonGroup()
						.addButton(ButtonType.SELECT, EL.get(CONTROLLER, "applyFilterClicked"))
							.ve("disabled", getEL("applyFilterActionDisabled"), Boolean.class)
							.end()
						.addCancelButton(EL.get(CONTROLLER, "closeFilterClicked"))))
				.build();
			
			// Sorting calls back into currentModelFor and valueFor with provider id 1, and the
			// column keys here must match the names valueFor checks.
			table = Component.table().bean("agingProfileTable")
				.sort(true)
				.sortProvider(this, 1)
				.column("enabled", msg.get(TABLE_MSG_CAT, "enabled"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE), 60)
				.column("name", msg.get(TABLE_MSG_CAT, "name"))
				.column("description", msg.get(TABLE_MSG_CAT, "description"))
				.column("scheduleId", msg.get(TABLE_MSG_CAT, "schedule"), UserColumnFunctions.summary("scheduleId"))
				.column("oid", msg.get(TABLE_MSG_CAT, "actions"), 
						UserColumnFunctions.cellButtons(
								EL.get(this.getELName(), "tableAction"),
								CellButton.EDIT, CellButton.DELETE, CellButton.EXECUTE
								),85)
				.modelEL(EL.get(this.getELName(), "model"))
				.paginated(13)
				.style(SkinType.DEFAULT);
			
			ButtonGroupBuilder buttons = Component.buttonGroup()
					.addStatusComponent(EL.get(CONTROLLER,  "savingInProgress"), msg.get(VIEW_MSG_CAT,"saving"))
					;
			
			// A fixed size is applied only when the table is not embedded in the control panel.
			return Component.panel().styleCSS((isControlPanel) ? null : "width:700px; height:470px;" )
			.add(editpp)
			.add(selectTypePanel)
			.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "title"))
					.items()
					.add(Component.button(ButtonType.ADD)
							.title(msg.get(VIEW_MSG_CAT, "button.add"))
							.actionListener(EL.get(this.getELName(), "addPolicy")))
					.add(Component.buttonDropDown("b2", msg.get(VIEW_MSG_CAT, "button.options"))
					.addItem("removeAll", msg.get(VIEW_MSG_CAT, "button.rem"), EL.get(this.getELName(), "removeAllPolicies"), ButtonImageType.MINUS, EL.get(this.getELName(), "isRemoveAllDisabled"))
					)
					.end()
			.add(Component.panel().style().height(425).clear(ClearType.BOTH).margin(Corner.TOP, 2).end()
					.add(Component.panel()
							.add(table)
					).add(Component.panel().style().padding(Corner.TOP, 5).end()
					.add(Component.grid().cols(2).widthPercent(100)
							.add(Component.panel().style().width(450).end()
							.add(buttons)
							)
					.add(Component.panel()
							.add(Component.link().action(EL.get(CONTROLLER, "enableAll"))
									.add(Component.label().value(msg.get(VIEW_MSG_CAT, "enableAll")).styleClass("txtEdit").<UIComponent>build())
									)
							.add(Component.text().value(" | "))
							.add(Component.link().action(EL.get(CONTROLLER, "disableAll"))
									.add(Component.label().value(msg.get(VIEW_MSG_CAT, "disableAll")).styleClass("txtEdit").<UIComponent>build())
									)
							.add(Component.text().value(" | "))
							.add(Component.link().action(EL.get(CONTROLLER, "executeAll"))
									.add(Component.label().value(msg.get(VIEW_MSG_CAT, "executeAll")).styleClass("txtEdit").<UIComponent>build())
									)
								)
					)
				)
			)
			)
		.build();
	}
	catch(Exception e) {
			e.printStackTrace();
	}
		// Reached only when building fails, leaving an empty panel in place of the view.
		return Component.panel().build();
	
	}	
	
	/**
	 * Only items that actually change are flagged modified, but the whole list is sent, and the
	 * result arrives in serviceAction under the tag SAVE_ENABLE.
	 */
	public void enableAll(ActionEvent e) {
		if(CollectionUtils.isNotEmpty(model)) {
		 for(DAP dap : model) {
			 if(!dap.isEnabled()) {
				 dap.setModified(true);
				 dap.setEnabled(true);
			 }
		 }
		}
		ServiceExecutor.runAsync(getService(),this,"SAVE_ENABLE")
		.saveAgingPolicies(model);
	}
	
	/**
	 * Mirrors enableAll: it flags only enabled items and reports under SAVE_DISABLE.
	 */
	public void disableAll(ActionEvent e) {
		if(CollectionUtils.isNotEmpty(model)) {
		 for(DAP dap : model) {
			 if(dap.isEnabled()) {
				 dap.setModified(true);
				 dap.setEnabled(false);
			 }
		 }
		}
		ServiceExecutor.runAsync(getService(),this,"SAVE_DISABLE")
		.saveAgingPolicies(model);
	}
	
	/**
	 * Runs synchronously; on success the message is filled with the list size, so five items show
	 * "5".
	 */
	public void executeAll(ActionEvent e) {
		ReturnParams result = getService().executeAgingPolicies(model);
			if(result.isSuccess()) {
				Notify.getInstance().show(AlertType.INFO,"", msg.fetch("dap.view.edit.execute.many.success", new String[] {
						String.valueOf(model.size())
				}));
			}
			else {
				Notify.getInstance().show(AlertType.WARN,"", msg.fetch("dap.view.edit.execute.many.failed", new String[] {
						result.getResponse().getMessage()
				}));
			}
	
	}


	/**
	 * Disabled while the editor is open, or when nothing is new, modified or pending deletion; for
	 * example, one modified item with the editor closed enables saving.
	 */
	public boolean isSaveActionDisabled() {
		if (isEditInProgress) 
			return true;
		if (! (CollectionUtils.isNotEmpty(deletedModels) || hasMadeModifications()))
			return true;
		return false;
	}

	
	/**
	 * Stops at the first item that is new or modified.
	 */
	private boolean hasMadeModifications() {
		if (CollectionUtils.isNotEmpty(model)) {
			for (DAP dap : model) {
				if (dap.isNew() || dap.isModified())
					return true;
			}
		}
		return false;
	}

	public boolean isCloseActionDisabled() {
		return isEditInProgress;
	}

	/** Delete all */
	public void removeAllPolicies(ActionEvent e) {
		showDeleteAllConfirm();
	}

	/** Add a new AgingPolicy */
	public void addPolicy(ActionEvent e) {
		DAP dap = null;
		if (isFilteringByType()) {
			isEditInProgress = true;
			SimpleModelParams<DAP> result = getService().createAgingPolicy(filterByDAPType);
			if(result.isSuccess()) {
				// The service returns the unsaved new item as the first element of the list.
				dap = result.getModel().get(0);
			} else {
				Notify.getInstance().error("Unable to create new Aging Policy of type '" +
						filterByDAPType.getType() + "': " + result.getResponse().getMessage() );
				return;
			}

			editpp.header(EL.get(getELName(), "onPopupClose"), null, 
					msg.fetch(TITLE_MSG_CAT + ".title.new", 
							new String []{ dap.getType().getType() }));
			// The editor gets this instance as its IActionController, so Save and Cancel come back
			// through invokeAction.
			editpp.body(DAPPolicyEditor.create(ACTION.ADD, dap, this).getComponent());		
		} else {
			isSelectingTypeInProgress  = true; //should display typeSelectPanel
		}
	}


	public List<DAP> getModel() {
		return model;
	}

	/**
	 * The id argument is ignored; the item is disabled when model is null or empty.
	 */
	public boolean isRemoveAllDisabled(String id) {
		return CollectionUtils.isEmpty(model);
	}



	public boolean isEditPanelVisible() {
		return isEditInProgress;
	}
	
	public boolean isSelectTypePanelVisible() {
		return isSelectingTypeInProgress;
	}

	@Override
	public String getLoadingText() {
		return msg.fetch("dap.view.edit.load.text");
	}

	/**
	 * Loads the types first, then either the filtered or the full list; on failure model keeps its
	 * earlier value and an error notification is shown.
	 */
	@Override
	public void initDataModel() {
		//when filtering by type, only retrieve
		//DAP definitions of type filterByDAPType
		try {
			supportedDAPTypes = getService().getSupportedDAPTypes();
			
			if (isFilteringByType()) {
				SimpleModelParams<DAP> result = getService().getAgingPoliciesForType(filterByDAPType);
				if(result.isSuccess())
					this.model = result.getModel();
				else {
					Notify.getInstance().error("Unable to get Aging Policies for type '" 
						+ filterByDAPType.getType() + "'. Error: " + result.getResponse().getMessage());
				}
			} else {
				SimpleModelParams<DAP> result = getService().getAllAgingPolicies();
				if(result.isSuccess())
					this.model = result.getModel();
				else {
					Notify.getInstance().error("Unable to get Aging Policies. Error: " + result.getResponse().getMessage());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * @return <tt>view.value</tt>
	 */
	public String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}


	/**
	 * This method is called as a table cell button action.
	 * @param e
	 */
	public void tableAction (ActionEvent e) {
		// CellButton.valueOf and Integer.parseInt throw if the posted parameters are not a button
		// name and a number.
		CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

		switch (buttonClicked) {
		case EDIT:
			// rowIndex is used directly as an index into model.
			pojo = model.get(rowIndex);
			if(pojo !=null) {
				isEditInProgress = true;
				editpp.header(EL.get(getELName(), "onPopupClose"), null, 
						msg.fetch(TITLE_MSG_CAT + ".title.edit", 
								new String []{ pojo.getType().getType() }));
				editpp.body(DAPPolicyEditor.create(ACTION.UPDATE, pojo, this).getComponent());
			}
			break; 
		case DELETE:
			pojo = model.get(rowIndex);
			// The name goes only into the confirmation text; pojo stays set so that doDAPDelete
			// can delete it later.
			String currentDeleteId = pojo.getName();
			showDeleteSingleConfirm(currentDeleteId);
			break;
			
		case EXECUTE:
			pojo = model.get(rowIndex);
			if(pojo !=null) {
				// Executes synchronously and reports by item name.
				ReturnParams result = getService().executeAgingPolicy(pojo);
				if(result.isSuccess()) {
					Notify.getInstance().show(AlertType.INFO,"", msg.fetch("dap.view.edit.execute.one.success", new String[] {
							pojo.getName()
					}));
				}
				else {
					Notify.getInstance().show(AlertType.WARN,"", msg.fetch("dap.view.edit.execute.one.failed", new String[] {
							pojo.getName(), result.getResponse().getMessage()
					}));
				}
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * With a parent view, the confirmation calls doDAPDelete through EL; without one, the stored
	 * pojo is deleted at once.
	 */
	private void showDeleteSingleConfirm(String deleteId) {
		String confirmMessage = msg.fetch("dap.view.confirm.delete.dap", new String[] {
				deleteId
		
		});
		String deleteCallback = getEL("doDAPDelete");
		Confirmation confirm = Confirmation.createDelete(deleteCallback, true, confirmMessage);
		AlertPanel<Object> alertpanel = new AlertPanel<Object>(AlertType.RESTRICTED, confirm);

		if(parent !=null)
			parent.getPopupController().display(alertpanel);
		else {//TODO this should only happen when running standalone
			deleteDAP(Lists.newArrayList(pojo));
		}
	}

	/**
	 * Same pattern as the single delete, with doDeleteAllPolicies as the callback.
	 */
	private void showDeleteAllConfirm() {
		String confirmMessage = msg.get("dap.view.confirm.delete.dap.all");
		String deleteCallback = getEL("doDeleteAllPolicies");
		Confirmation confirm = Confirmation.createDelete(deleteCallback, true, confirmMessage);
		AlertPanel<Object> alertpanel = new AlertPanel<Object>(AlertType.RESTRICTED, confirm);
		if(parent !=null)
			parent.getPopupController().display(alertpanel);
		else {//TODO this should only happen when running standalone
			deleteDAP(model);
		}
	}

	/**
	 * Invoked by the confirmation panel
	 * @param event
	 */
	public void doDAPDelete(ActionEvent event) {
		deleteDAP(Lists.newArrayList(pojo));
	}

	public void doDeleteAllPolicies(ActionEvent event ) {
		if(CollectionUtils.isNotEmpty(model)) {
			// Passes a copy so that deleteDAP's model.removeAll receives a list distinct from
			// model itself.
			deleteDAP(Lists.newArrayList(model));
		}
	}

	/**
	 * New items were never persisted, so only the others are flagged and sent; on success every
	 * requested item leaves model. For example, three items with one new send two to the service
	 * and remove all three from the table.
	 */
	private void deleteDAP(List<DAP> removedDAPs) {
		if (deletedModels == null)
			deletedModels = Lists.newArrayList();
		else
			deletedModels.clear();
		for(DAP dap : removedDAPs) {
			if(!dap.isNew()) {
				dap.setDeleted(true);
				deletedModels.add(dap);
			}
		}
		SimpleModelParams<DAP> result = getService().saveAgingPolicies(deletedModels);
		if(result.isSuccess()) {
			Notify.getInstance().success(msg.fetch("dap.view.edit.delete.success"));
			model.removeAll(removedDAPs); 
		} 
		else {
			Notify.getInstance().error("Unable to delete Aging Policies: " +
					result.getResponse().getMessage() );
		}
	}

	@Override
	public void invokeAction(ACTION action, DAP dapInstance) {
		switch (action) {
		case ADD:
			isSaving = true;
			ServiceExecutor.runAsync(getService(), this, "SAVE_NEW")
			.saveAgingPolicies(Lists.newArrayList(dapInstance));
			isEditInProgress = false;
			break;
		case UPDATE:
			isSaving = true;
			ServiceExecutor.runAsync(getService(), this, "SAVE_EDIT")
			.saveAgingPolicies(Lists.newArrayList(dapInstance));
			isEditInProgress = false;
			break;
		case CANCEL:
			// Closes the editor without any service call.
			isEditInProgress = false;
			break;
		default:
			LOG.error("Unsupported action: " + action);
			break;
		}

	}

	@Override
	public String validateAction(ACTION action, DAP model) {
		if(getService().isAgingPolicyIdInUse(model.isNew(), model.getName(), model.getOid())) {
			return msg.fetch("dap.view.edit.dup.id", new String[] {model.getName()});
		}
		return null;
	}

	private boolean isFilteringByType() {
		return filterByDAPType != null;
	}

	public void setSelectedAgingType(String type) {
		this.selectedAgingType =  type;
	}

	public String getSelectedAgingType() {
		return selectedAgingType;
	}
	
	/**
	 * Hides the type panel and opens the editor on a new item of the chosen type, as addPolicy
	 * does for a filtered table.
	 */
	public void applyFilterClicked(ActionEvent e) {
		isSelectingTypeInProgress = false;
		isEditInProgress = true;
		DAPType selectedType = DAPType.valueOf(selectedAgingType);
		if(selectedType !=null) {
			SimpleModelParams<DAP> result = getService().createAgingPolicy(selectedType);
			if(result.isSuccess()) {
				DAP dap = result.getModel().get(0);
				editpp.header(EL.get(getELName(), "onPopupClose"), null, 
						msg.fetch(TITLE_MSG_CAT + ".title.new", 
							new String []{ dap.getType().getType() }));
				editpp.body(DAPPolicyEditor.create(ACTION.ADD, dap, this).getComponent());
			} else {
				Notify.getInstance().error("Unable to create new Aging Policy of type '" +
						selectedType.getType() + "': " + result.getResponse().getMessage() );
				return;
			}
		}
		else
			Notify.getInstance().error("Unable to create new Aging Policy Type from type '" + selectedAgingType);
	}
	
	/**
	 * Called from the popup header's close control; it hides the editor without going through
	 * invokeAction.
	 */
	public void onPopupClose(ActionEvent e) {
		this.isEditInProgress = false;
	}
	
	/**
	 * Hides the type panel; selectedAgingType keeps its value for the next opening.
	 */
	public void closeFilterClicked(ActionEvent e) {
		isSelectingTypeInProgress = false;
	}
	
	public boolean isApplyFilterActionDisabled() {
		return StringUtils.isEmpty(selectedAgingType);
	}

	/**
	 * The id is ignored because this class registers only one sort provider, id 1.
	 */
	@Override
	public List<DAP> currentModelFor(int sortProviderId) {
		return model;
	}

	/**
	 * Returns the sort key for each sortable column; scheduleId sorts by the schedule's name from
	 * the NVManager summary rather than by id, and other columns, such as the action buttons on
	 * oid, give null.
	 */
	@Override
	public Comparable<?> valueFor(DAP bean, String columnName) {
		if ("enabled".equals(columnName)) {
			return bean.isEnabled();
		}else if ("name".equals(columnName)) {
			return bean.getName();
		} else if ("description".equals(columnName)) {
			return bean.getDescription();
		} else if ("scheduleId".equals(columnName)) {
			return NVManager.getInstance().getSummary().get(bean.getScheduleId()).getName();
		}
		return null;
	}
}
