/*
 * Builds the editing form for an APM dashboard template, with its name, a composites flag, a
 * timeframe, a list of entity classes and the monitor attributes to chart. create registers a new
 * instance under the controller id, and initialize loads messages, the date panel, the attribute
 * lists and the class list from the template. getComponent must run after initialize, because it
 * uses msg, datePanel, modelSelect and dcl, and it also creates the popup that addAction fills. EL
 * expressions under "dashTemplateEditorCtrlrz" route UI events to the action methods and getters,
 * and selector popups call back through the listener methods, which add to classesDefined and hide
 * the popup. saveAction copies the edited state onto the template and hands it to the action
 * controller.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboardDateTimePanel;
import com.obviro.netview.ui.component.rc.apm.chart.APMDateRange;
import com.obviro.netview.ui.component.rc.core.EquipmentModelSelector;
import com.obviro.netview.ui.component.rc.core.domain.IEquipmentModelMultiSelectListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.monitor.model.MonitorAttributeDef;
import com.obviro.nvsi.performance.APMDashboardTemplate;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.composite.DualChildListBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.domain.RadioLayout;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.ifw.html.HtmlSelectManyListbox;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

/**
 * Implements the selector listener interfaces so that the popups opened by addAction can report
 * their selections back to this view.
 */
public class TemplateEditView implements ICustomComponent<UIComponent>, IController, IEquipmentModelMultiSelectListener, ITemplateTypeSelectionListener {
	static Log LOG = Logger.getLogger(TemplateEditView.class);
	public static final String SNMP_INTERFACE = "PM:SNMPInterfaceMonitor";
	/**
	 * Must match the literal used by getELName, getEL and getAttributeEL, or the EL bindings
	 * resolve to a different bean than the registered one.
	 */
	private static final String CONTROLLER_ID = "dashTemplateEditorCtrlrz";
	private static final String ATTR_EL = "model.%s";
	private static final String VIEW_MSG_CAT = "view.template.edit";
	private APMDashboardDateTimePanel datePanel;
	private DualChildListBuilder dcl;
	private Map<String, String> monitorMap;
	private Map<String, String> subscriptionMap;
	private SimplePopupBuilder popupPanel;
	/**
	 * Bound to the popup's rendered flag and, negated, to the name field's required flag, so
	 * submits made while a selector popup is open are not blocked by an empty name.
	 */
	private boolean popupPanelVisible = false;
	/**
	 * Keyed by class OID for equipment templates or by type key for interface and port templates;
	 * the values are the items shown in the class list.
	 */
	private Map<String, SelectItem> classesDefined = Maps.newHashMap();
	/**
	 * Filled only for equipment templates, holding the full DTO per OID so saveAction can pass
	 * DTOs as well as identifiers.
	 */
	private Map<String, ClassIdentifierDTO> classDTOMap = Maps.newHashMap();
	private String modelMsg;
	private String interfaceMsg;
	private String portMsg;
	/**
	 * Valid values of the interface or port CommonType attribute, mapping type key to display
	 * name; null for equipment templates.
	 */
	Map<String, String> typeMap;

	IDashboardService dashboardService;
	IDSIService dsiService;

	APMDateRange dateRange = null;
	/**
	 * Maps each monitor item to its attributes that are not yet selected; filled and later
	 * refilled in place by updateAttributeList.
	 */
	Map<SelectItem, List<SelectItem>> itemsAvailable;
	List<SelectItem> itemsSelected;
	SelectManyBuilder modelSelect;
	IMessages msg;
	APMDashboardTemplate model;
	IActionController<APMDashboardTemplate> actionListener;
	private boolean isSaving = false;

	/**
	 * Returns null when registration or the cast fails; initialize catches its own errors, so a
	 * returned view may still be only partly set up.
	 */
	public static TemplateEditView create(IActionController<APMDashboardTemplate> actionListener, APMDashboardTemplate template) {
		try {
			TemplateEditView view = (TemplateEditView) ComponentRegistry.register(CONTROLLER_ID, new TemplateEditView());
			view.initialize(actionListener, template);
			return view;
		} catch (Exception t) {
			LOG.error("Error", t);
		}
		LOG.error("TemplateEditView.create returning null");
		return null;
	}

	/**
	 * Opens the selector matching the template type: 0 picks equipment models, 1 interface types
	 * and 2 port types, and any other value opens nothing. Each call replaces the popup header and
	 * body, so only one selector is live at a time.
	 */
	public void addAction(ActionEvent e) {
		if (model.getTemplateType() == 0) {
			EquipmentModelSelector selector = new EquipmentModelSelector();
			selector.setMultiSelect(true);
			selector.addListener(this);
			selector.setSelectButtonTitle(msg.get(VIEW_MSG_CAT, "models.button.select"));
			String panelTitle = msg.get(VIEW_MSG_CAT, "models.title.select");
			popupPanel.header(null, null, panelTitle);
			popupPanel.body(Component.panel().size(650, 400).add(selector.getComponent()));
			setPopupPanelVisible(true);
		}
		if (model.getTemplateType() == 1) {
			TypeSelector selector = new TypeSelector();
			selector.setEntityType("Interface");
			selector.setAttributeName("RedCell.Config.Interface_CommonType");
			// Reloaded here so the class list labels follow the same valid values that the
			// selector offers.
			typeMap = NVManager.beanInfo("Interface").getAttribute("RedCell.Config.Interface_CommonType").getValidValues();
			selector.setTypeMap(typeMap);
			selector.setSelectorLabel(msg.get(VIEW_MSG_CAT, "interfaces.label.select"));
			selector.addListener(this);
			selector.setSelectButtonTitle(msg.get(VIEW_MSG_CAT, "models.button.select"));
			String panelTitle = msg.get(VIEW_MSG_CAT, "interfaces.title.select");
			popupPanel.header(null, null, panelTitle);
			popupPanel.body(Component.panel().size(400, 400).add(selector.getComponent()));
			setPopupPanelVisible(true);
		}
		if (model.getTemplateType() == 2) {
			TypeSelector selector = new TypeSelector();
			selector.setEntityType("Port");
			selector.setAttributeName("RedCell.Config.Port_CommonType");
			typeMap = NVManager.beanInfo("Port").getAttribute("RedCell.Config.Port_CommonType").getValidValues();
			selector.setTypeMap(typeMap);
			selector.setSelectorLabel(msg.get(VIEW_MSG_CAT, "ports.label.select"));
			selector.addListener(this);
			selector.setSelectButtonTitle(msg.get(VIEW_MSG_CAT, "models.button.select"));
			String panelTitle = msg.get(VIEW_MSG_CAT, "ports.title.select");
			popupPanel.header(null, null, panelTitle);
			popupPanel.body(Component.panel().size(400, 400).add(selector.getComponent()));
			setPopupPanelVisible(true);
		}
	}

	/**
	 * Hands back the template untouched by this view's edits, since the class and attribute
	 * choices are copied onto it only in saveAction.
	 */
	public void cancelAction(ActionEvent e) {
		if (actionListener != null) {
			actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
		}
	}

	/**
	 * Reads the selection straight from the retained listbox and removes each value from both
	 * maps; if anything throws, the values handled before the error stay removed.
	 */
	public void deleteAction(ActionEvent e) {
		try {
			if ((modelSelect.getRetainedRef() != null) && (((HtmlSelectManyListbox) modelSelect.getRetainedRef()).getSelectedValues() != null))
				for (Object o : ((HtmlSelectManyListbox) modelSelect.getRetainedRef()).getSelectedValues()) {
					String value = String.valueOf(o);
					classesDefined.remove(value);
					if (classDTOMap.containsKey(value))
						classDTOMap.remove(value);
				}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * For example "templateName" yields the EL for model.templateName on this controller.
	 */
	public String getAttributeEL(String attributeName) {
		return EL.get("dashTemplateEditorCtrlrz", String.format("model.%s", new Object[] { attributeName }));
	}

	/**
	 * Builds a new list on each call and sorts it by label, so the list order does not depend on
	 * the HashMap order.
	 */
	public List<SelectItem> getClassesDefined() {
		List<SelectItem> items = Lists.newArrayList(classesDefined.values());
		Collections.sort(items, new AlphaComparator<SelectItem>() {
			protected String getValue(SelectItem obj) {
				return obj.getLabel();
			}
		});
		return items;
	}

	/**
	 * Builds a fresh component tree on each call; if any step throws, the whole form is replaced
	 * by an error label carrying the exception message.
	 */
	public UIComponent getComponent() {
		PanelBuilder rootPanel = Component.panel().id("templateEditRoot").style().width(600).end().retain();
		try {
			popupPanel = Component.simplePopup("TemplateEditorPopPanId").ve("rendered", EL.get(getELName(), "popupPanelVisible"), Boolean.class);
			PanelBuilder optionsPanel = Component.panel();
			// The name field is required only while the popup is hidden, and its value, the
			// composites checkbox and the date panel are bound to the template.
			FormLayoutBuilder generalPanel = Component
					.formLayout().section(msg.get(VIEW_MSG_CAT, "general.title")).id("mtrGenPanel").localization(msg, VIEW_MSG_CAT).highlight().hideHints(true).columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.column().widthPercent(100).addField(
					(AbstractInputBuilder) Component.inputText("name").ve("required", EL.not(getELName(), "popupPanelVisible"), Boolean.class).focus(true).ve("value",
					getAttributeEL("templateName"), String.class)).addField((AbstractInputBuilder) Component.checkbox("showComposites").ve("value", getAttributeEL("showComposites"), Boolean.class))
					.addField(Component.composite("timeframe", this.datePanel.getComponent())).end();

			// The type radio appears only for new templates, and any other template shows the type
			// as text; the radio submits immediately, so setTemplateType runs on change and
			// empties the class list.
			PanelSectionBuilder classPanel = Component
					.panelSection()
					.headingVE(getEL("modelsTitle"))
					.add(Component
							.grid()
							.cols(3)
							.colStyle()
							.width(10)
							.on(1)
							.add(Component.text().h6().value(msg.get(VIEW_MSG_CAT, "type.label")))
							.add(Component.text().h6().value(""))
							.add(Component.radioSelect("radType").id("templateType").layout(RadioLayout.LINE_DIRECTION).ve(
									"rendered", getEL("showRadio"), Boolean.class).ve("value", getEL("templateType"), Integer.class).partialSubmit(true).immediate(true).addItem(Integer.valueOf(0),
									msg.get(VIEW_MSG_CAT, "type.equipment")).addItem(Integer.valueOf(1), msg.get(VIEW_MSG_CAT, "type.interface")).addItem(Integer.valueOf(2),
									msg.get(VIEW_MSG_CAT, "type.port")))
							.add(Component.text().h6().ve("rendered", EL.not(getELName(), "showRadio"), Boolean.class).ve("value", getEL("templateTypeText"), String.class)))
					.add(Component.text().h5().ve("value", getEL("entityHint"), String.class))
					.add(Component.grid().cols(2).colStyle().width(30).on(1).add(this.modelSelect)
							.add(Component.panel().add(Component.button().image(ButtonImageType.PLUS, msg.get(VIEW_MSG_CAT, "models.add")).immediate(true)
									.actionListener(getEL("addAction"))).add(Component.button().image(ButtonImageType.MINUS, msg.get(VIEW_MSG_CAT, "models.delete"))
									.immediate(true).actionListener(getEL("deleteAction")))));

			// The dual list was built in initialize around itemsAvailable and itemsSelected.
			PanelSectionBuilder attrPanel = Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "attrs.title")).add(this.dcl);
			PanelBuilder propsPanel = Component.panel().add(generalPanel).add(classPanel).add(attrPanel);

			optionsPanel.add(propsPanel).add(this.popupPanel);

			rootPanel.add(optionsPanel);
			rootPanel.add(getButtonPanel());
		} catch (Throwable t) {
			LOG.error("Exception", t);
			rootPanel = Component.panel().add(Component.label().error().value(t.getMessage()));
		}
		return rootPanel.build();
	}

	public String getELName() {
		return "dashTemplateEditorCtrlrz";
	}

	public APMDashboardTemplate getModel() {
		return model;
	}

	public APMDashboardDateTimePanel getDatePanel() {
		return datePanel;
	}

	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	public boolean isSaving() {
		return isSaving;
	}

	/**
	 * Adds only OIDs not already listed, so picking a model twice leaves one entry; for example,
	 * choosing OIDs a and b when a is listed adds only b, then hides the popup.
	 */
	public void multiSelectionApplied(List<ClassIdentifierDTO> selection) {
		for (ClassIdentifierDTO dto : selection) {
			if (!classesDefined.containsKey(dto.getOid())) {
				classDTOMap.put(dto.getOid(), dto);
				classesDefined.put(dto.getOid(), new SelectItem(dto.getOid(), dto.getModel()));
			}
		}
		setPopupPanelVisible(false);
	}

	/**
	 * isSaving drives the disabled state and status text of the buttons. It is reset when the
	 * save ends, on success or after an exception, which is also reported to the user.
	 */
	public void saveAction(ActionEvent event) {
		try {
			this.isSaving = true;

			// The range is taken from the date panel before the listener runs, so the handler sees
			// the timeframe the user last set.
			DashboardUtils.setRange(model, datePanel.getDateRange());

			List<String> attrs = Lists.newArrayList();

			// Preselected items carry the full compound ID built in updateAttributeList, and each
			// item value is stored as a string.
			for (SelectItem item : dcl.getItemsSelected()) {
				attrs.add(String.valueOf(item.getValue()));
			}
			model.setAttributeIDs(attrs);

			// For interface and port templates the identifiers are type keys and the DTO list
			// stays empty, because only multiSelectionApplied and initialize fill classDTOMap.
			model.setClassIdentifiers(Lists.newArrayList(classesDefined.keySet()));
			model.setClassIdDTOs(Lists.newArrayList(classDTOMap.values()));

			if (actionListener != null) {
				// A template flagged as new is sent as ADD, any other as UPDATE.
				IActionController.ACTION action = model.isNewTemplate() ? IActionController.ACTION.ADD : IActionController.ACTION.UPDATE;
				actionListener.invokeAction(action, model);
			}
			isSaving = false;
		} catch (Throwable t) {
			LOG.error("Exception saving dashboard template", t);
			isSaving = false;
			Notify.getInstance().error(t.getMessage());
		}
	}

	@Override
	public void selectionApplied(ClassIdentifierDTO selection) {
	}

	@Override
	public void selectionCanceled() {
		setPopupPanelVisible(false);
	}

	@Override
	public void typeSelectionCanceled() {
		setPopupPanelVisible(false);
	}

	public void setModel(APMDashboardTemplate model) {
		this.model = model;
	}

	public void setPopupPanelVisible(boolean popupPanelVisible) {
		this.popupPanelVisible = popupPanelVisible;
	}

	/**
	 * Both buttons are disabled while the "saving" EL is true, and a status message is shown
	 * during that time.
	 */
	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup().enabledTopBorderLine(false).addButton(ButtonType.SAVE, getEL("saveAction")).ve("disabled", getEL("saving"), Boolean.class).end()
				.addButton(ButtonType.CANCEL, getEL("cancelAction")).ve("disabled", getEL("saving"), Boolean.class).end()
				.addStatusComponent(getEL("saving"), MessageFactory.get("status.saving")).noLeftMargin(true);
	}

	/**
	 * Looked up on first use and cached for the life of the view.
	 */
	private IDashboardService getDashboardService() {
		if (this.dashboardService == null) {
			this.dashboardService = ServiceFactory.get(IDashboardService.class);
		}
		return this.dashboardService;
	}

	private IDSIService getDSIService() {
		if (this.dsiService == null) {
			this.dsiService = ServiceFactory.get(IDSIService.class);
		}
		return this.dsiService;
	}

	private String getEL(String name) {
		return EL.get("dashTemplateEditorCtrlrz", name);
	}

	/**
	 * The order matters: typeMap is needed to label stored type keys below, msg is needed before
	 * any text is read, and the attribute lists must exist before dcl is built around them.
	 */
	private void initialize(IActionController<APMDashboardTemplate> actionListener, APMDashboardTemplate template) {
		try {
			this.actionListener = actionListener;
			model = template;
			// Equipment templates (type 0) need no type map because their labels come from the
			// stored DTOs.
			if ((typeMap == null) && (model.getTemplateType() > 0)){
				updateTypeMap();
			}

			this.msg = MessageFactory.loadByType("PMDashboardView");

			this.modelMsg = this.msg.get(VIEW_MSG_CAT, "models.hint");
			this.interfaceMsg = this.msg.get(VIEW_MSG_CAT, "interfaces.hint");
			this.portMsg = this.msg.get(VIEW_MSG_CAT, "ports.hint");

			this.datePanel = new APMDashboardDateTimePanel(EL.chain(getELName(), "datePanel"), null);
			this.datePanel.editOnly(true);

			updateAttributeList();

			// Retained so deleteAction can read the selected values from the built listbox; its
			// items come from getClassesDefined through EL.
			this.modelSelect = Component.selectMany("mdlList").retain().style().width(300).end().autoSort()
					.partialSubmit(true).elList(getEL("classesDefined"));
			// The dual list holds the same list instances that updateAttributeList clears and
			// refills, so later refreshes reach it; at most 12 attributes can be selected.
			this.dcl = Component.dualChildList("dashAttrDCList").height(200).selectedWidth(340).parentHasSeparator(true)
					.titleAvailable(msg.get(VIEW_MSG_CAT, "attrs.available"))
					.titleSelected(msg.get(VIEW_MSG_CAT, "attrs.selected"))
					.titleChildren(msg.get(VIEW_MSG_CAT, "attrs.children"))
					.itemsAvailable(this.itemsAvailable, new AttributeSelectFunction())
					.itemsSelected(this.itemsSelected, new AttributeSelectFunction()).maxItems(12);

			// timespan type 1 is relative to now, 2 is a fixed start/end range
			if (template.getTimespanType() == 1) {
				// Type 1 builds a duration back from now, for example timeBack 4 with the unit
				// parsed from getTimespanUnits.
				TimeDuration duration = new TimeDuration(template.getTimeBack(), TimeUnit.fromIntValue(template.getTimespanUnits()));
				this.dateRange = new APMDateRange(duration);
			} else if (template.getTimespanType() == 2) {
				this.dateRange = new APMDateRange(template.getStartDate(), template.getEndDate());
			}

			// Any other timespan type leaves dateRange null, and the date panel is then not given
			// a range.
			if (this.dateRange != null) {
				this.dateRange.update();
				this.datePanel.initDateRange(this.dateRange);
			}
			classesDefined = Maps.newHashMap();
			// Equipment entries are labelled from the stored DTOs; other entries are looked up in
			// typeMap, and a key with no match there is dropped and will not be saved back.
			if (this.model.getTemplateType() == 0 ) {
				if (this.model.getClassIdDTOs() != null) {
					for (ClassIdentifierDTO classID : this.model.getClassIdDTOs()) {
						classesDefined.put(classID.getOid(), new SelectItem(classID.getOid(), classID.getModel()));
						classDTOMap.put(classID.getOid(), classID);
					}
				}
			} else {
				if (this.model.getClassIdentifiers() != null) {
					for (String classid : this.model.getClassIdentifiers()) {
						String typeName = typeMap.get(classid);
						if (typeName != null) {
							classesDefined.put(classid, new SelectItem(classid, typeName));
						}
					}
				}
			}
		} catch (Throwable t) {
			LOG.error("Error initializing template edit view", t);
		}
	}

	/**
	 * Splits every monitor's attributes into those already in the template, which go to
	 * itemsSelected under their compound ID, and the rest, which go to itemsAvailable under the
	 * monitor. A monitor with nothing left to choose is left out of the available map, and the
	 * template's attribute ID list must be non-null.
	 */
	private void updateAttributeList() {
		if (this.itemsAvailable == null) {
			this.itemsAvailable = Maps.newHashMap();
			this.itemsSelected = Lists.newArrayList();
		}
		// Cleared rather than replaced so that the dual list keeps pointing at the same lists.
		this.itemsSelected.clear();
		this.itemsAvailable.clear();
		updateMonitors();

		for (String monitorOID : this.monitorMap.keySet()) {
			List<SelectItem> attrList = Lists.newArrayList();
			// SystemMetrics is a built-in entry whose attributes are the BasicMetricType values,
			// with names read from msg by type id.
			if (monitorOID.equals("SystemMetrics")) {
				String oid = "SystemMetrics";
				SelectItem monitorItem = new SelectItem(oid, this.monitorMap.get(monitorOID));
				for (BasicMetricType type : BasicMetricType.values()) {
					// For example a metric id "cpu" gives the attribute ID "SystemMetrics~cpu".
					String monitorAttrID = "SystemMetrics" + '~' + type.id();
					String displayName = this.msg.get(type.id());
					SelectItem attrItem = new SelectItem(type.id(), displayName);

					if (model.getAttributeIDs().contains(monitorAttrID)) {
						// Selected items are labelled "monitor name : attribute name" and keep the
						// monitor name as their description.
						SelectItem selectItem = new SelectItem(monitorAttrID, this.monitorMap.get(monitorOID) + " : " + displayName);
						selectItem.setDescription(this.monitorMap.get(monitorOID));
						this.itemsSelected.add(selectItem);
					} else {
						attrList.add(attrItem);
					}
				}
				if (attrList.size() > 0) {
					this.itemsAvailable.put(monitorItem, attrList);
				}
			} else {
				try {
					String subscriptionOID = this.subscriptionMap.get(monitorOID);
					// attribute IDs have the form monitor~subscription~attribute
					String oid = monitorOID.substring(monitorOID.indexOf("::") + 2) + '~' + subscriptionOID.substring(subscriptionOID.indexOf("::") + 2);
					SelectItem monitorItem = new SelectItem(oid, this.monitorMap.get(monitorOID));

					// A failed lookup yields no attributes, and a thrown exception, such as a
					// missing subscription, skips just this monitor.
					SimpleModelParams<MonitorAttributeDef> params = getDashboardService().getAttributeDefs(monitorOID);

					if (params.isSuccess()) {
						for (MonitorAttributeDef def : params.getModel()) {
							String monitorAttrID = oid + '~' + def.getName();
							SelectItem attrItem = new SelectItem(def.getName(), def.getDisplayName());

							if (model.getAttributeIDs().contains(monitorAttrID)) {
								SelectItem selectItem = new SelectItem(monitorAttrID, this.monitorMap.get(monitorOID) + " : " + def.getDisplayName());
								selectItem.setDescription(this.monitorMap.get(monitorOID));
								this.itemsSelected.add(selectItem);
							} else {
								attrList.add(attrItem);
							}
						}
					}
					if (attrList.size() > 0) {
						this.itemsAvailable.put(monitorItem, attrList);
					}
				} catch (Exception e) {
					LOG.error("Error updating attribute list", e);
				}
			}
		}
	}

	/**
	 * Loads the monitors only once per view instance; a monitor whose name or subscription lookup
	 * throws is skipped. The SystemMetrics entry is added even when the service call fails.
	 */
	private void updateMonitors() {
		if (this.monitorMap == null) {
			this.monitorMap = Maps.newHashMap();
			this.subscriptionMap = Maps.newHashMap();
			ReturnParams params = getDSIService().getEntitiesFromType(200, "PMMonitor");
			if (params.isSuccess()) {
				List<BeanEntity> monitors = params.getResults();
				for (BeanEntity monitor : monitors) {
					try {
						String monitorOid = monitor.getEntityID();
						String name = monitor.getAttribute("com.obviro.broadscope.monitor.Monitor_Name").getValue();
						String subscriptionOid = monitor.getAttribute("com.obviro.broadscope.monitor.Monitor_SubscriptionOID").getValue();
						this.monitorMap.put(monitorOid, name);
						this.subscriptionMap.put(monitorOid, subscriptionOid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			this.monitorMap.put("SystemMetrics", "System Metrics");
		}
	}

	/**
	 * Copies value, label and description into a new item, so the dual list does not share item
	 * instances with the source lists.
	 */
	public class AttributeSelectFunction implements ISelectItemFunction<SelectItem> {
		public SelectItem apply(SelectItem from) {
			SelectItem item = new SelectItem(from.getValue(), from.getLabel());
			item.setDescription(from.getDescription());

			return item;
		}
	}

	/**
	 * Acts only when the type really changes, reloading typeMap and clearing both maps, since keys
	 * for one entity type mean nothing for another.
	 */
	public void setTemplateType(int type) {
		if (type != model.getTemplateType()) {
			model.setTemplateType(type);
			updateTypeMap();
			if (classesDefined != null) {
				classesDefined.clear();
			}
			if (classDTOMap != null) {
				classDTOMap.clear();
			}
		}
	}

	/**
	 * Leaves typeMap null for type 0 and for any type other than 1 or 2.
	 */
	private void updateTypeMap(){
	    if (model != null) {
	    	typeMap = null;
			if (model.getTemplateType() == 1) {
				typeMap = NVManager.beanInfo("Interface").getAttribute("RedCell.Config.Interface_CommonType").getValidValues();
			}
			if (model.getTemplateType() == 2){
				typeMap = NVManager.beanInfo("Port").getAttribute("RedCell.Config.Port_CommonType").getValidValues();
			}
		}
	}


	public int getTemplateType() {
		return model.getTemplateType();
	}

	/**
	 * Returns the hint text read in initialize for the current type, or an empty string when there
	 * is no model or the type is unknown.
	 */
	public String getEntityHint() {
		if (model != null) {
			switch (model.getTemplateType()) {
				case 0:
					return this.modelMsg;
				case 1:
					return this.interfaceMsg;
				case 2:
					return this.portMsg;
			}
		}
		return "";
	}


	@Override
	public void typeSelectionApplied(Map<String, String> selections) {
		for (Map.Entry<String,String> entry : selections.entrySet()) {
			classesDefined.put(entry.getKey(), new SelectItem(entry.getKey(), entry.getValue()));
		}
		setPopupPanelVisible(false);
	}

	/**
	 * The type can be chosen only while the template is new.
	 */
	public boolean isShowRadio() {
		if ((model != null) && (model.isNewTemplate())) {
			return true;
		}
		return false;
	}

	/**
	 * Shown in place of the radio once the type is fixed; unknown types give an empty string.
	 */
	public String getTemplateTypeText() {
		if (model != null) {
			switch (model.getTemplateType()) {
				case 0:
					return msg.get(VIEW_MSG_CAT, "type.equipment");
				case 1:
					return msg.get(VIEW_MSG_CAT, "type.interface");
				case 2:
					return msg.get(VIEW_MSG_CAT, "type.port");
			}
		}
		return "";
	}

	/**
	 * Drives the class section heading through the "modelsTitle" EL, following the current
	 * template type.
	 */
	public String getModelsTitle() {
		if (model != null) {
			switch (model.getTemplateType()) {
				case 0:
					return msg.get(VIEW_MSG_CAT, "models.title");
				case 1:
					return msg.get(VIEW_MSG_CAT, "interfaces.title");
				case 2:
					return msg.get(VIEW_MSG_CAT, "ports.title");
			}
		}
		return "";
	}
}
