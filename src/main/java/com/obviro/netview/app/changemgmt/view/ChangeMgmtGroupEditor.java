/*
 * Builds a popup editor that creates or edits a compliance policy group. It has a form bound
 * through EL to the group model, plus two tables: one for proscan policies and one for equipment
 * targets, each with an add button and per-row delete buttons. initDataModel loads the model and,
 * when editing, the entities already in both lists. Both add buttons reuse one entity selector
 * popup, and selectionApplied appends the chosen entities to the matching list. saveAction writes
 * the oids of both lists back into the model, saves it through the service and, on success, closes
 * the popup and refreshes the caller's data handler.
 */
package com.obviro.netview.app.changemgmt.view;

import com.obviro.changemgmt.interfaces.dto.CompliancePolicyGroupDTO;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ChangeMgmtGroupEditor implements IController, IAsyncComponent<UIComponent>, IPopupContext, IEntitySelectorListener{

	private static Log LOG = Logger.getLogger(ChangeMgmtGroupEditor.class);
	/**
	 * Serves as both the EL name and the registry key, so every EL expression built from
	 * getELName, such as "saveAction", resolves to this instance.
	 */
	private static final String CONTROLLER_ID = "groupEditViewPanel";
	private static final String MSG_CAT = "group.edit";
	public static final String ICON = "/images/summary/c_policy.png";

	private IChangeMgmtService service;
	private String entityId;
	/**
	 * The target table is given this list object itself, so additions from the selector and
	 * removals by row index show up without rebuilding the table.
	 */
	private List<BeanEntity> targetList = Lists.newArrayList();
	private IPopupPanel<?,?> popup;
	private IMessages msg;
	private IDataSourceHandler<List<BeanEntity>> handler;
	/**
	 * Replaced, not filled, in initInternal, so initDataModel has to run before getComponent hands
	 * this reference to the proscan table.
	 */
	private List<BeanEntity> proscanList = Lists.newArrayList();
	/**
	 * Set only after a successful save; close uses it to decide whether the handler needs a
	 * refresh.
	 */
	private boolean saved = false;
	SimplePopupBuilder pp;
	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	/**
	 * True while the selector popup is open for either list; it drives the popup's rendered flag
	 * and disables the save and close buttons.
	 */
	private boolean isAddingTargets;
	private CompliancePolicyGroupDTO groupModel;
	private boolean isEdit;

	/**
	 * Shared setup for both public constructors: fetches the service, loads the messages and
	 * registers this instance under CONTROLLER_ID so EL lookups can find it.
	 */
	ChangeMgmtGroupEditor() {
		service = ServiceFactory.get(IChangeMgmtService.class);
		msg = MessageFactory.load("localization.cm_messages");
		ComponentRegistry.register(CONTROLLER_ID, this);
	}

	/**
	 * Edit mode: the entity's oid is kept for loading the stored group and its members.
	 */
	public ChangeMgmtGroupEditor(BeanEntity entity, IDataSourceHandler<List<BeanEntity>> handler) {
		this();
		this.entityId = EntityFunctions.toOid().apply(entity);
		this.isEdit = true;
		this.handler = handler;
	}

	/**
	 * Create mode: entityId stays null and isEdit stays false, so initInternal asks the service
	 * for a fresh group.
	 */
	public ChangeMgmtGroupEditor(IDataSourceHandler<List<BeanEntity>> handler) {
		this();
		this.handler = handler;
	}

	/**
	 * Fetches either the stored group (edit) or a new one (create); in edit mode it also resolves
	 * the member oids into entities for the two tables.
	 */
	private void initInternal() {

		try {

			SimpleModelParams<CompliancePolicyGroupDTO> result;
			if (isEdit)
				result = service.getCompliancePolicyGroup(entityId);
			else {
				result = service.createCompliancePolicyGroup();
			}

			// The service returns a list model; the group is taken as its first element.
			if (result.isSuccess()) {
				groupModel = result.getModel().get(0);

				List<String> targets = groupModel.getTargetOids();
				if (CollectionUtils.isEmpty(targets))
					targets = Lists.newArrayList();
			}
			// load group memberList
			if (isEdit) {
				SimpleModelParams<BeanEntity> targetResult = service.getCompliancePolicyTargets(entityId);
				// A failed target lookup is reported but does not stop the proscan lookup below.
				if (targetResult.isSuccess()) {
					List<BeanEntity> allTargets = targetResult.getModel();
					if (CollectionUtils.isNotEmpty(allTargets))
						targetList.addAll(allTargets);
				} else {
					Notify.getInstance().error("Error loading Group Targets", targetResult.getResponse().getMessage());
				}

				if (CollectionUtils.isNotEmpty(groupModel.getProscanOids())) {
					// Proscan oids are resolved through the DSI service as CMCompliancePolicy
					// beans, the same bean type used for the proscan table's columns.
					ReturnParams dsiResult = ServiceFactory.get(IDSIService.class).getBeanObjects("CMCompliancePolicy", groupModel.getProscanOids());
					if (dsiResult.isSuccess()) {
						proscanList = dsiResult.getResults();
					} else {
						Notify.getInstance().error("Error loading Group Members", dsiResult.getResponse().getMessage());
					}
				}
			}

		} catch (Exception e) {
			Notify.getInstance().error("Exception", e.getMessage());
			e.printStackTrace();
		}

	}

	@Override
	public String getELName() {
		return CONTROLLER_ID;
	}



	@Override
	public UIComponent getComponent() {

		// The root panel is retained with a fixed width of 675; if building fails, the catch block
		// replaces it with an error label.
		PanelBuilder rootPanel = Component.panel().id("proscanTargetRoot").retain().style().width(675).end();
		try {

			PanelBuilder paramsPanel = Component.panel().add(
					Component.panelSection().heading(msg.get(MSG_CAT, "title.params"))
							.add(getGeneralPanel())
			);



			PanelBuilder proscanPanel = Component.panel().add(Component.panelSection()
							.heading(msg.get(MSG_CAT, "title.proscan"))
							.items().add(
							Component.button().imageButton(ButtonImageType.PLUS, msg.get(MSG_CAT, "add.proscan.button.title"),
									true, EL.get(getELName(), "addProscanAction")))
							.end()
					.add(
							Component.table()
									.entity("proscanTable", NVManager.getInstance().getBeanInfo("CMCompliancePolicy"))
									.sort(true)
									.dataModel(proscanList)
									.style(SkinType.DEFAULT)
									.column("entityId", msg.get(MSG_CAT, "name"), UserColumnFunctions.summary())
									.column("action", msg.get(MSG_CAT, "action"), UserColumnFunctions.cellButtons(
													EL.get(getELName(), "proscanTableAction"), UserColumnFunctions.TableCellButton.CellButton.DELETE))
									.paginated(4)
					)
			);

			PanelBuilder targetPanel = Component.panel().add(Component.panelSection()
							.heading(msg.get(MSG_CAT, "title.target"))
							.items().add(
							Component.button().imageButton(ButtonImageType.PLUS, msg.get(MSG_CAT, "add.target.button.title"),
									true, EL.get(getELName(), "addTargetAction")))
							.end()
					.add(
							Component.table()
									.entity("targetTable", NVManager.getInstance().getBeanInfo("EquipmentManager")).sort(true)
									.dataModel(targetList)
									.style(SkinType.DEFAULT)
									.column("entityId", msg.get(MSG_CAT, "name"), UserColumnFunctions.summary())
									.column("action", msg.get(MSG_CAT, "action"), UserColumnFunctions.cellButtons(
													EL.get(getELName(), "targetTableAction"), UserColumnFunctions.TableCellButton.CellButton.DELETE))
									.paginated(4)
					)
			);


			// One selector serves both tables. addTargetAction and addProscanAction reconfigure
			// its types, filter and selection before each use.
			entitySelector = Component.entitySelectionPanel(Lists.newArrayList("EquipmentManager", "RC_EquipmentGroup"))
					.entityType("EquipmentManager")
					.listener(this)
					.multiSelect(true)
					.usedInPopup(true);

			// The popup renders only while equipmentPopupVisible, that is isAddingTargets, is
			// true.
			pp = Component.simplePopup("chgMgmtGroupSelectPanId")
					.ve("rendered", EL.get(getELName(), "equipmentPopupVisible"), Boolean.class)
					.body(entitySelector);

			ButtonGroupBuilder buttonPanel = Component.buttonGroup()
					.addButton(ButtonType.SAVE, EL.get(getELName(), "saveAction"))
					.ve("disabled", EL.get(getELName(), "editorButtonsDisabled"), Boolean.class)
					.end()
					.addButton(ButtonType.CLOSE, EL.get(getELName(), "closeAction"))
					.ve("disabled", EL.get(getELName(), "editorButtonsDisabled"), Boolean.class)
					.end();

			// The selector popup sits first, then the form and proscan section, then the target
			// section, with the save/close buttons last.
			rootPanel.add(pp)
					.add(Component.panel()
									.add(Component.panel()
													.add(Component.panel()
																	.add(paramsPanel)
																	.add(proscanPanel)
													)
													.add(targetPanel)
									)
									.add(buttonPanel)
					);
		} catch (Throwable e) {
			e.printStackTrace();
			rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
		}
		return rootPanel.build();
	}

	public boolean isEditorButtonsDisabled(){
		return isAddingTargets;
	}

	/**
	 * Builds the fields with partialSubmit, so values are pushed into the model's properties
	 * through EL as they change. It returns null if building fails.
	 */
	private UIComponent getGeneralPanel() {
		try {
			return Component.panel()
					.style().height(60).end()
					.add(
							Component.formLayout().hideHints(true).id("fsViewPanel")
									.localization(msg, MSG_CAT)
									.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
									.column().widthPercent(48)
									.addField(Component.inputText("name").required(true)
											.ve("value", EL.get(getELName(), "model.name"), String.class).partialSubmit(true))
									.addField(Component.checkbox("enabled").ve("value", EL.get(getELName(), "model.enabled"), Boolean.class).partialSubmit(true))
									.end()
									.column().widthPercent(48)
									.addField(Component.textarea().id("description").rows(2)
											.ve("value", EL.get(getELName(), "model.description"), String.class).partialSubmit(true))
									.end()
					)
					.build();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public CompliancePolicyGroupDTO getModel() {
		return groupModel;
	}


	/**
	 * Restores the equipment types, because addProscanAction sets them to null. Passes the oids of
	 * both lists as the current selection before opening the popup.
	 */
	public void addTargetAction(ActionEvent event) {
		entitySelector.entityTypes(Lists.newArrayList("EquipmentManager", "RC_EquipmentGroup"));
		entitySelector.entityType("EquipmentManager");
		entitySelector.currentSelection(getOIDs());
		isAddingTargets = true;
		entitySelector.loadModel();
	}

	/**
	 * Switches the selector to CMCompliancePolicy with a restricting filter; selectionApplied
	 * relies on this entity type to route results to proscanList.
	 */
	public void addProscanAction(ActionEvent event) {
		entitySelector.entityTypes(null);
		entitySelector.entityType("CMCompliancePolicy");
		entitySelector.filter(getProscanFilter());
		entitySelector.currentSelection(getOIDs());
		isAddingTargets = true;
		entitySelector.loadModel();
	}

	/**
	 * Combines two AND-ed criteria on CMCompliancePolicy. The ProscanType EQUAL 0 criterion is
	 * marked HIDDEN, so the user cannot see or edit it in the selector.
	 */
	private Filter getProscanFilter() {
		BeanInfo entity = NVManager.getInstance().getBeanInfo("CMCompliancePolicy");
		Filter filter = new Filter("CMCompliancePolicy");
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		group.addFilter(new FilterValueCriteria(entity.getAttributes().get("CMCompliancePolicy_Name"),
				FilterOperator.CONTAINS, ""));
		FilterValueCriteria<Integer> hidden = new FilterValueCriteria(entity.getAttributes().get("CMCompliancePolicy_ProscanType"),
				FilterOperator.EQUAL, 0);
			hidden.setProperty(FilterCriteriaProperty.HIDDEN);
		group.addFilter(hidden);
		filter.setFilterCriteria(group);
		return filter;
	}

	/**
	 * Concatenates target oids and then proscan oids. For example, 2 targets and 1 proscan give a
	 * list of 3 oids.
	 */
	private List<String> getOIDs() {

		List<String> completeList = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(targetList))
			completeList.addAll(EntityFunctions.toOid().each(targetList));
		if (CollectionUtils.isNotEmpty(proscanList))
			completeList.addAll(EntityFunctions.toOid().each(proscanList));
		return completeList;
	}

	/**
	 * Overwrites the model's oid lists from the current table contents, so deletions and additions
	 * only reach the server here.
	 */
	public void saveAction(ActionEvent event) {

		try{
			groupModel.setTargetOids(EntityFunctions.toOid().each(targetList));
			groupModel.setProscanOids(EntityFunctions.toOid().each(proscanList));
			ReturnParams saveParams = service.saveCompliancePolicyGroup(groupModel);
			if (saveParams.isSuccess()) {
				// The group name is passed as the single argument of the "group.edit.save"
				// message.
				Notify.getInstance().success(msg.fetch("group.edit.save", new String[] {groupModel.getName()}));
				saved = true;
				close();
			} else {
				// On failure the popup stays open and the lists are kept, so the user can retry.
				Notify.getInstance().show(AlertType.ERROR, msg.get("group.edit.save.error"), saveParams.getResponse().getMessage(), 10);
			}

		}catch(Exception e){
			Notify.getInstance().show(AlertType.ERROR, msg.get("group.edit.save.error"), "Exception: " + e.getMessage(), 10);
			e.printStackTrace();
		}

	}

	public void closeAction(ActionEvent e) {
		close();
	}

	/**
	 * The popup is null until setPopupReference is called. The handler is refreshed only after a
	 * successful save, so closing without saving reloads nothing.
	 */
	private void close() {
		if (popup != null)
			popup.close();
		if (handler != null && saved)
			handler.refresh();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	/**
	 * Reads the button id and row index from request parameters. valueOf and parseInt throw if
	 * these are missing or malformed, and only DELETE changes the list.
	 */
	public void targetTableAction(ActionEvent e) {
		UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

		switch (buttonClicked) {
		case DELETE:
			targetList.remove(rowIndex);
			break;
		default:
			break;
		}
	}

	/**
	 * Same request-parameter handling as targetTableAction, applied to proscanList.
	 */
	public void proscanTableAction(ActionEvent e) {
		UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

		switch (buttonClicked) {
			case DELETE:
				proscanList.remove(rowIndex);
				break;
			default:
				break;
		}

	}

	/**
	 * Routes by entity type: CMCompliancePolicy results go to proscanList whatever the event type,
	 * while other types go to targetList only for single or multi selection events. addAll does
	 * not check for entities already in either list.
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			if (targetList == null)
				targetList = Lists.newArrayList();

			if (event.getEntityType().equals("CMCompliancePolicy")){
				List<BeanEntity> beans = event.getSelection();
						if(CollectionUtils.isNotEmpty(beans)) {
							proscanList.addAll(beans);
						}
			} else if ((event.getType() == EntitySelectionEvent.Type.SELECT_MULTI) ||
					(event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE)) {
						List<BeanEntity> beans = event.getSelection();
						if(CollectionUtils.isNotEmpty(beans)) {
							targetList.addAll(beans);
						}

			}

			// Clearing the flag on any closing event hides the popup and re-enables the editor
			// buttons.
			if (event.getType().isClosingAction())
				isAddingTargets = false;

		} catch (Exception e) {
			LOG.error("Exception:", e);
		}
	}

	public boolean isEquipmentPopupVisible(){
		return isAddingTargets;
	}

	@Override
	public String getLoadingText() {
		return msg.get(MSG_CAT, "loading");
	}

	@Override
	public void initDataModel() {
		initInternal();
	}

}
