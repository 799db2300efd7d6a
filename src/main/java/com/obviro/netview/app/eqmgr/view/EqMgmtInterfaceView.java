/*
 * Edits the management interfaces of one equipment entity inside a popup. The interfaces appear in
 * a paginated table, and the user can add a row after choosing a communication type, edit a row,
 * or delete one. initDataModel must run before getComponent, because the table, the type list and
 * the defaults for new rows come from the data it loads. Two flags, read through EL getters,
 * switch between the type overlay, the editor panel and the table. All edits stay in memory until
 * saveAction sends the list and the deleted IDs in one call, closes the popup and refreshes the
 * handler.
 */
package com.obviro.netview.app.eqmgr.view;

import com.obviro.netview.app.discovery.functions.DiscoveryFunctions;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.auth.LoadAuthDataParams;
import com.obviro.nvsi.inventory.base.IEquipmentDefs;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.redcell.interfaces.equipment.auth.dto.ManagementInterfaceTypeDTO;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class EqMgmtInterfaceView implements IAsyncComponent<UIComponent>, IController,
		IPopupContext, IActionController<BeanEntity>, IEquipmentDefs {

	static Log LOG = Logger.getLogger(EqMgmtInterfaceView.class);
	/**
	 * Returned as the EL name and used to register this instance, so every EL expression built in
	 * getComponent resolves back to this object.
	 */
	private final static String CONTROLLER_ID = "eqMgmtInterfaceViewPanel";
	/**
	 * Message category used for the localized title, the add button title and the type form
	 * labels.
	 */
	private final static String VIEW_MSG_CAT = "view.resource.mgmt.interface.edit";
	public static final String ICON = "/images/application/globe-network.png";

	private IResourceService eqService;
	/**
	 * Oid of the equipment whose interfaces are edited. It is the key for loading, saving and the
	 * summary lookup in the success message.
	 */
	private String entityId;
	/**
	 * Working list shown in the table and sent on save. It is null until initDataModel runs and is
	 * changed in place by ADD and DELETE.
	 */
	private List<BeanEntity> mgmtInterfaceList;
	private IPopupPanel<?, ?> popup;
	private IMessages msg;
	private IDataSourceHandler<List<BeanEntity>> handler;
	/**
	 * Set only after a successful save, so close() refreshes the handler only when data actually
	 * changed on the server.
	 */
	private boolean saved = false;
	private EntityTableBuilder tablePanel;
	private HtmlPanelGroup selectionPanel;
	/**
	 * Set by ADD, UPDATE and DELETE and never cleared. It enables the Save button.
	 */
	private boolean isModified = false;
	private HtmlPanelGroup editPanel;
	private HtmlPanelGroup selectTypePanel;
	
	private boolean isEditInProgress;
	private boolean isSelectingTypeInProgress;
	
	private String selectedCommunicationType;
	private LoadAuthDataParams authDiscoveryParams;
	/**
	 * Default IP for new interfaces, read from the equipment manager record. It stays null when
	 * that record is not found.
	 */
	private Comparable<?> entityIPAddress;
	
	/**
	 * The instance edited is the same bean that sits in mgmtInterfaceList, so UPDATE needs no list
	 * replacement.
	 */
	private BeanEntity editingMgmtInterface;
	/**
	 * IDs of removed rows, passed to the save call next to the remaining list.
	 */
	private List<String> deletedInterfaceIDs = Lists.newArrayList();
	
	
	/**
	 * Only derives the oid, services and messages. Data is loaded later by initDataModel.
	 */
	public EqMgmtInterfaceView(BeanEntity entity, IDataSourceHandler<List<BeanEntity>> handler) {
		this.entityId = EntityFunctions.toOid().apply(entity);
		this.eqService = ServiceFactory.get(IResourceService.class);
		this.msg = MessageFactory.loadByType("EquipmentManager");
		this.handler = handler;
		ComponentRegistry.register(CONTROLLER_ID, this);
	}

	/**
	 * Only opens the type overlay; the new row is built in applyFilterClicked once a type is
	 * chosen.
	 */
	public void addAction(ActionEvent event) {
		isSelectingTypeInProgress = true;
	}
	
	public void applyFilterClicked(ActionEvent e) {		
		isSelectingTypeInProgress = false;
		isEditInProgress = true;
		BeanEntity entity = new BeanEntity();
		// The placeholder ID is a fixed prefix plus the millisecond clock. The row is not added to
		// the list here; only an ADD outcome in invokeAction appends it, so cancelling discards
		// it.
		entity.setEntityID("RedCell.Config.ManagementInterface::" + System.currentTimeMillis());
		BeanEntity mgmtInterface = this.loadMgmtInterfaceAttributes(entity);
		// The panel is cleared first so only one editor is ever shown at a time.
		editPanel.getChildren().clear();
		editPanel.getChildren().add(EqMgmtInterfaceEditor.create(ACTION.ADD, mgmtInterface, this).getComponent());
	}

	private void close() {
		if (popup != null) {
			popup.close();
		}
		// A refresh is skipped when nothing was saved, so closing without changes does not reload
		// the parent data source.
		if (handler != null && saved) {
			handler.refresh();
		}
	}
	
	public void closeAction(ActionEvent e) {		
		close();		
	}
	
	public void closeFilterClicked(ActionEvent e) {
		// Hides the overlay but keeps selectedCommunicationType, so reopening it shows the
		// previous choice.
		isSelectingTypeInProgress = false;		
	}
	
	/**
	 * Flattens every protocol list of the comm-to-protocol map into one list, keeping duplicates.
	 * On any exception, including authDiscoveryParams not yet loaded, it returns what was
	 * collected so far, possibly an empty list.
	 */
	private List<String> getAllCommTypes() {
		List<String> allCommTypes = new ArrayList<String>();
		try {
			Map<String, List<String>> commTypes = authDiscoveryParams.getCommToProtocol();
			for (List<String> types : commTypes.values()) {
				allCommTypes.addAll(types);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allCommTypes;
	}

	@Override
	public UIComponent getComponent() {
		PanelBuilder rootPanel = Component.panel().id("eqMgmtIntRoot").retain().style().width(675).end();
		try {
			// Holds the current editor. It must be built here before applyFilterClicked or
			// tableAction replace its children.
			editPanel = (HtmlPanelGroup)Component.panel()
					.styleCSS("position:relative; z-index:30000;").overlayStyle().build();
			
			// Overlay rendered only while isSelectTypePanelVisible is true. The doubled percent
			// sign is a literal percent in String.format, giving a line height of 200 percent and
			// a left offset of 200px. The select is bound to the selectedAgingType property, and
			// Select stays disabled until a type is chosen.
			selectTypePanel = (HtmlPanelGroup)Component.panel()
					.overlayPopupStyleBody().styleCSS(String.format(
							"line-height: 200%%; float: left; position:absolute; z-index:30000; left: %s; top: 121px; height: 295px; width: 300px;", "200px"))
					.ve("rendered", this, "selectTypePanelVisible", Boolean.class)
					.add(Component.panel()
							.overlayPopupStyleHeader("Select Type"))
					.add(Component.panel()
							.add(Component.formLayout()
									.id("MgmtInterfaceTypePanel")
									.localization(msg, VIEW_MSG_CAT)
									.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
									.column().widthPercent(100)
									.addField(Component.selectOne("type")
											.autoSort().partialSubmit(true)
											.style().width(280).end()
											.size(14)
											.ve("value", this, "selectedAgingType", String.class)
											.items(getAllCommTypes(), DiscoveryFunctions.communicationProtocolToItems()))))
					.add(Component.panel().style().padding(Corner.LEFT, 10).end()
							.add(Component.buttonGroup()
									.addButton(ButtonType.SELECT, EL.get(getELName(), "applyFilterClicked"))
									.ve("disabled", EL.get(getELName(), "applyFilterActionDisabled"), Boolean.class).end()
									.addCancelButton(EL.get(getELName(), "closeFilterClicked"))))
					.build();
					
			
			// The action column binds tableAction, which reads the clicked button and the row from
			// the actionId and rowIndex request parameters.
			tablePanel = Component.table().entity("mgmtInterfaceEntityTable", NVManager.getInstance().getBeanInfo("RC-EQPManagementInterface"))
			.sort(true)
			.dataModel(mgmtInterfaceList)
			.style(SkinType.DEFAULT)
			.column("RC-EQPManagementInterface_Disabled", "Enabled", UserColumnFunctions.<Boolean>boolIconState(BoolState.TRUE_FALSE, true))
			.column("RC-EQPManagementInterface_ProtocolType", "Protocol")
			.column("RC-EQPManagementInterface_Port", 60, "Port")
			.column("RC-EQPManagementInterface_IPAddress", "IP Address")
			.column("RC-EQPManagementInterface_Timeout", 60, "Timeout")
			.column("RC-EQPManagementInterface_Retries", 60, "Retries")
			.column("RC-EQPManagementInterface_TargetID", "Target Id")
			.column("action", "Action", UserColumnFunctions.cellButtons(EL.get(getELName(), "tableAction"), CellButton.EDIT, CellButton.DELETE))
			.paginated(10);
			
			PanelBuilder mainPanel = Component.panel()
			.add(Component.panelSection()
				.heading(msg.get(VIEW_MSG_CAT, "title"))
				.items().add(Component.button().imageButton(ButtonImageType.PLUS, 
					msg.get(VIEW_MSG_CAT, "add.button.title"), true, 
					EL.get(getELName(), "addAction")))
				.end()
			.add(tablePanel));
			
			// Built only once and then kept across rebuilds of the component.
			if(selectionPanel == null)
				selectionPanel = (HtmlPanelGroup)Component.panel().add(Component.panel()).retain().build();
			
			// Save is disabled until isMgmtInterfaceModified returns true.
			ButtonGroupBuilder buttonPanel = Component.buttonGroup()
				.addTitleImageButton("Save", false, EL.get(getELName(), "saveAction"), ButtonImageType.DISK)
				.ve("disabled", EL.not(getELName(), "mgmtInterfaceModified"), Boolean.class)
				.end()
				.addCloseButton(EL.get(getELName(), "closeAction"));
							
			// The editor wrapper and the main panel use editorVisible and its negation, so the
			// table is hidden exactly while an editor is open.
			rootPanel
				.add(selectTypePanel)
				.add(Component.panel().ve("rendered", EL.get(getELName(), "editorVisible"), Boolean.class).add(editPanel))
				.add(Component.panel().ve("rendered", EL.not(getELName(), "editorVisible"), Boolean.class).add(mainPanel))
				.add(buttonPanel);
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure while building replaces the whole view with an error label carrying the
			// exception message.
			rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
		}
		return rootPanel.build();
	}
	
	@Override
	public String getELName() {
		return CONTROLLER_ID;
	}

	@Override
	public String getLoadingText() {
		return null;
	}

	/**
	 * Together with setSelectedAgingType, this backs the selectedAgingType property that the type
	 * select binds to.
	 */
	public String getSelectedAgingType() {
		return selectedCommunicationType;
	}
	
	@Override
	public void initDataModel() {
		// Loads the interface rows, the discovery auth data that supplies types and defaults, and
		// the equipment IP used for new rows.
		SimpleModelParams<BeanEntity> results = eqService.getResourceMgmtInterfaces(entityId);
		mgmtInterfaceList = results.getModel();
		authDiscoveryParams = ServiceFactory.get(IAuthenticationService.class).getDiscoveryAuthData();
		
		// Requests only the IPAddress attribute of the equipment manager entity.
		BeanEntity resourceBean = ServiceFactory.get(IDSIService.class).
				getEntityByID("EquipmentManager", Lists.newArrayList(new String[] {"RedCell.Config.EquipmentManager_IPAddress"}), entityId);
		
		if(resourceBean != null) {
			entityIPAddress = resourceBean.getTypedValue("RedCell.Config.EquipmentManager_IPAddress");
		}
	}

	
	/**
	 * Receives the editor's outcome. ADD appends the new bean, UPDATE only flags a change because
	 * the edited bean is already in the list, CANCEL just closes the editor, and any other action
	 * is logged.
	 */
	@Override
	public void invokeAction(ACTION action, BeanEntity model) {
		switch (action) {
		case ADD:
			mgmtInterfaceList.add(model);
			this.isModified = true;
			this.isEditInProgress = false;
			break;
		case UPDATE:			
			this.isModified = true;
			this.isEditInProgress = false;
			break;	
		case CANCEL:
			this.isEditInProgress = false;
			break;
		default:
			LOG.error("Unsupported action: " + action);			
			break;
		}
	}

	/**
	 * True for both a null and an empty type.
	 */
	public boolean isApplyFilterActionDisabled() {
		return StringUtils.isEmpty(selectedCommunicationType);
	}

	public boolean isEditorVisible() {
		return isEditInProgress;
	}

	public boolean isMgmtInterfaceModified() {
		return this.isModified;
	}
	
	public boolean isSelectTypePanelVisible() {
		return isSelectingTypeInProgress;
	}

	/**
	 * Fills a new row: the protocol is the selected type, the IP is the equipment's address, the
	 * row is enabled (Disabled false) and the target ID is empty. Port, retries and timeout are
	 * added only when the type has an entry in the management interface map; otherwise those
	 * attributes are absent.
	 */
	private BeanEntity loadMgmtInterfaceAttributes(BeanEntity mgmtInterface) {
		mgmtInterface.addAttribute("RC-EQPManagementInterface_ProtocolType", DataType.STRING, selectedCommunicationType);		
		mgmtInterface.addAttribute("RC-EQPManagementInterface_IPAddress", DataType.IP, entityIPAddress);
		mgmtInterface.addAttribute("RC-EQPManagementInterface_Disabled", DataType.BOOL, false);
		mgmtInterface.addAttribute("RC-EQPManagementInterface_TargetID", DataType.STRING, "");
		ManagementInterfaceTypeDTO type = authDiscoveryParams.getManagementInterfaceMap().get(selectedCommunicationType);
		if (type != null) {
			mgmtInterface.addAttribute("RC-EQPManagementInterface_Port", DataType.INT, type.getPort());
			mgmtInterface.addAttribute("RC-EQPManagementInterface_Retries", DataType.INT, type.getRetries());
			mgmtInterface.addAttribute("RC-EQPManagementInterface_Timeout", DataType.INT, type.getTimeout());
		}
		return mgmtInterface;
	}
	
	public void saveAction(ActionEvent event) {
		try {
			// Sends the full current list together with the IDs removed during this session.
			ReturnParams saveParams = eqService.saveResourceMgmtInterfaces(entityId, mgmtInterfaceList, deletedInterfaceIDs);
			if (saveParams.isSuccess()) {				
				// Looks up the entity's summary only to put its name in the success message.
				BeanSummary summary = NVManager.getInstance().getSummary().get(entityId);
				Notify.getInstance().success(msg.fetch("view.resource.mgmt.interface.edit.save", summary.getName()));
				// Set before close() so that close refreshes the handler. A false result leaves
				// the popup open with its edits intact.
				this.saved = true;	
				close();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	
	public void setSelectedAgingType(String type) {
		this.selectedCommunicationType = type;
	}
	
	public void tableAction(ActionEvent e) {
		// Both parameters are parsed without checks; an unknown button name or a non-numeric row
		// makes valueOf or parseInt throw.
		CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		
		switch (buttonClicked) {
		case EDIT:
			// The list element itself goes to the editor, so the editor works directly on the
			// stored row.
			editingMgmtInterface = mgmtInterfaceList.get(rowIndex);
			isEditInProgress = true;
			editPanel.getChildren().clear();
			editPanel.getChildren().add(EqMgmtInterfaceEditor.create(ACTION.UPDATE, editingMgmtInterface, this).getComponent());
			break;
		case DELETE:
			// remove(int) returns the removed element. For example, deleting row 2 of [a, b, c]
			// leaves [a, b] and appends c's ID to deletedInterfaceIDs.
			BeanEntity deletedBean = mgmtInterfaceList.remove(rowIndex);			
			if (deletedBean != null) deletedInterfaceIDs.add(deletedBean.getEntityID());
			this.isModified = true;
			break;
		default:
			break;
		}
	}
	
	// rejects another interface with the same protocol type and IP address
	@Override
	public String validateAction(ACTION action, BeanEntity model) {		
		if (CollectionUtils.isNotEmpty(mgmtInterfaceList) && mgmtInterfaceList.size() >= 1) {
			for (BeanEntity bean : mgmtInterfaceList) {
				// Skips the model itself, so saving an edited row never conflicts with its own
				// stored entry.
				if (bean.equals(model)) continue;
				// For example, an existing row with protocol P and address X blocks a new P/X row
				// with the dup.type message, while a P/Y row passes and the method returns null.
				if (bean.getTypedValue("RC-EQPManagementInterface_ProtocolType").equals(model.getTypedValue("RC-EQPManagementInterface_ProtocolType"))
						&& bean.getTypedValue("RC-EQPManagementInterface_IPAddress").equals(model.getTypedValue("RC-EQPManagementInterface_IPAddress"))) {
					return msg.fetch("view.resource.mgmt.interface.edit.dup.type", (String) model.getTypedValue("RC-EQPManagementInterface_ProtocolType"), 
								(String) model.getTypedValue("RC-EQPManagementInterface_IPAddress"));
				}
			}
		}
		return null;
	}

}
