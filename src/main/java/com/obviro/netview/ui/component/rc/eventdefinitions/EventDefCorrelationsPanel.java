/*
 * Edits the correlation settings of one event definition in a panel with three parts: rise/clear
 * correlated events, parent-child correlations and key variable bindings. create registers the
 * instance under an EL name and loads its table rows through the DSI service. getComponent then
 * builds the UI, whose buttons, table cells and popups bind back to this object's public methods
 * and flags. Opening a popup sets its visibility flag and disables the surrounding editor.
 * selectionApplied or invokeAction later clears the flag and re-enables the editor. Each action
 * updates the table rows and the edited EventDefinition together, so the two stay in step.
 */
package com.obviro.netview.ui.component.rc.eventdefinitions;

import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.EventDefinition;
import com.obviro.nvsi.alarms.ParentChildCorrelationData;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class EventDefCorrelationsPanel implements ICustomComponent<UIComponent>, IController,
		IEntitySelectorListener, IActionController<ParentChildCorrelationData>,
		ITableModelProvider<ParentChildCorrelationData> {

	/**
	 * EL name that create registers the instance under; every EL.get and EL.not binding in the
	 * view resolves actions, flags and table models against it, and getELName returns it.
	 */
	private static final String CONTROLLER = "EventDefCorrelations";
	private static final String VIEW_MSG_CAT = "view.eventdef.correlations";
	private static final String infoImage = "/images/job/info.png";

	/**
	 * Null until getComponent first runs; after that the cached builder is reused, so the UI tree
	 * is assembled only once per instance.
	 */
	private PanelBuilder rootPanel;
	private IMessages msg;
	/**
	 * The definition being edited; every add, remove and update action below writes into it
	 * directly.
	 */
	private EventDefinition eventDefData;

	private EntitySelectionView.EntitySelectionViewBuilder selectionViewRiseClear;
	private EventDefParentChildCorrelationPanel parentChildCorrPanel;

	private SimplePopupBuilder ppRiseClear;
	private SimplePopupBuilder ppParentChild;

	/**
	 * Bound to the rendered expression of the rise/clear popup; true from addRiseClearEventAction
	 * until a closing selection event arrives.
	 */
	private boolean popupPanelVisibleRiseClear;
	private boolean popupPanelVisibleParentChild;

	private BeanTableBuilder corrRiseClearEventsTable;
	private BeanTableBuilder corrParentChildEventsTable;

	/**
	 * One row per correlated rise/clear event OID; rows are matched by OID alone, through
	 * CorrEventsTableEntry.equals.
	 */
	private List<CorrEventsTableEntry> corrRiseClearEventEntries;
	/**
	 * Index-aligned with correlatedParentDataItems: row i describes item i. DELETE, UPDATE and ADD
	 * each change both lists at the same position to keep this true.
	 */
	private List<CorrEventsTableEntry> corrParentChildEventEntries;

	private List<SelectionItem> availableEntries;
	private List<SelectionItem> selectedEntries;

	/**
	 * Parent-child correlation data shown in the table; getDataModel hands out this same list.
	 */
	private List<ParentChildCorrelationData> correlatedParentDataItems;

	private IEditorStateController editorController;

	/**
	 * Reused between popup openings; it is cleared and refilled each time the rise/clear popup
	 * opens.
	 */
	private List<String> excludeListRiseClear;

	/**
	 * Row being edited in the parent-child popup, or -1 while a new entry is being added;
	 * invokeAction UPDATE writes at this index.
	 */
	private int editIndex;
	private String panelTitle;
	/**
	 * Assigned in getComponent, so addVarBind and removeVarBind need getComponent to have run
	 * before they push list changes through it.
	 */
	private DualListBuilder bindingsListBuilder;

	/**
	 * Registers a fresh instance under CONTROLLER first, so EL expressions can find it, then
	 * initializes it with the definition and editor controller.
	 */
	public static EventDefCorrelationsPanel create(EventDefinition eventDefData,
			IEditorStateController controller) {
		EventDefCorrelationsPanel view = (EventDefCorrelationsPanel) ComponentRegistry.register(
				CONTROLLER, new EventDefCorrelationsPanel());
		view.initialize(eventDefData, controller);
		return view;
	}

	/**
	 * Loads the message bundle, then both tables, then splits the variable bindings into available
	 * and selected. Any exception is printed and swallowed, so create still returns the instance,
	 * holding only the fields set before the failure.
	 */
	private void initialize(EventDefinition eventDefData, IEditorStateController controller) {
		try {
			this.eventDefData = eventDefData;
			this.editorController = controller;
			msg = MessageFactory.loadByType("EM_Alarm");

			loadCorrRiseClearEventsTable();
			loadCorrParentChildEventsTable();

			// Works on a copy so the removals below leave the definition's own map unchanged.
			// Example: bindings {A: nameA, B: nameB} with a key selection whose value is B leave
			// only (nameA, A) available.
			Map<String, String> varbinds = Maps.newHashMap(eventDefData.getVarBindsAllTypes());
			if (CollectionUtils.isNotEmpty(eventDefData.getKeyBindingSelections())) {
				for (SelectionItem item : eventDefData.getKeyBindingSelections()) {
					if (varbinds.containsKey(item.getValue())) {
						varbinds.remove(item.getValue());
					}
				}
			}

			availableEntries = Lists.newArrayList();
			for (String oid : varbinds.keySet()) {
				// The binding name becomes the label and the OID the value; the key-selection
				// filter above and removeVarBind match on that value.
				availableEntries.add(new SelectionItem(varbinds.get(oid), oid));
			}
			// Holds the list the definition's getter returns; no copy is made here, so
			// removeVarBind changes that same list.
			selectedEntries = eventDefData.getKeyBindingSelections();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public EventDefinition getEventDefData() {
		return eventDefData;
	}

	@Override
	public UIComponent getComponent() {
		if (rootPanel == null) {
			try {
				// --- RISE/CLEAR EVENTS ---
				buildCorrRiseClearEventsTable();
				PanelSectionBuilder eventsRiseClearPanel = Component
						.panelSection().heading(msg.get(VIEW_MSG_CAT, "titleRiseClearEvents"))
						.items()
						.add(getRiseClearEventsButtonPanel())
						.end()
						.add(corrRiseClearEventsTable)
						.add(Component.image().imagePath(infoImage).style()
								.margin(new int[] { 5, 5, 0, 5 }).end())
						.add(Component.text().value(msg.get(VIEW_MSG_CAT, "infoRiseClear")));

				// --- PARENT CHILD EVENTS ---
				buildCorrParentChildEventsTable();
				PanelSectionBuilder eventsParentChildPanel = Component
						.panelSection().heading(msg.get(VIEW_MSG_CAT, "titleParentChildEvents"))
						.items().add(getParentChildEventsButtonPanel())
						.end()
						.add(corrParentChildEventsTable)
						.add(Component.image().imagePath(infoImage).style()
								.margin(new int[] { 5, 5, 0, 5 }).end())
						.add(Component.text().value(msg.get(VIEW_MSG_CAT, "infoParentChild")));

				// --- KEY BINDINGS ---
				bindingsListBuilder = Component
						.dualList("varbindsDualList")
						.titleAvailable(msg.get(VIEW_MSG_CAT, "availableVars"))
						.titleSelected(msg.get(VIEW_MSG_CAT, "selectedVars"))
						.itemsAvailable(availableEntries, new VarbindSelectionItem())
						.itemsSelected(selectedEntries, new VarbindSelectionItem()).height(150);
				UIComponent bindingsList = bindingsListBuilder.build();
				// Its rendered expressions are bound to the negated visibility flags of both
				// popups.
				PanelSectionBuilder keyBindingsPanel = Component
						.panelSection()
						.heading(msg.get(VIEW_MSG_CAT, "titleBindings"))
						.ve("rendered",
								EL.not(CONTROLLER, "popupPanelVisibleRiseClear"), Boolean.class)
						.ve("rendered",
								EL.not(CONTROLLER, "popupPanelVisibleParentChild"), Boolean.class)
						.add(bindingsList);

				// Entity selection view over EventDefinition beans with multi-select; it reports
				// choices back through selectionApplied on this object.
				BeanInfo bInfo = NVManager.getInstance().getBeanInfo("EventDefinition");
				selectionViewRiseClear = Component.entitySelectionPanel(bInfo).multiSelect(true)
						.listener(this).usedInPopup(true);

				ppRiseClear = Component
						.simplePopup("eventCorrRiseClearSelectorPopupPanId")
						.ve("rendered",
								EL.get(CONTROLLER, "popupPanelVisibleRiseClear"), Boolean.class);
				ppRiseClear.body(selectionViewRiseClear);

				// Initial parent-child panel body; addParentChildEventAction and the EDIT action
				// replace it with a panel from create(this) and reload the popup.
				parentChildCorrPanel = new EventDefParentChildCorrelationPanel();
				ppParentChild = Component
						.simplePopup("eventCorrParentChildSelectorPopupPanId")
						.ve("rendered",
								EL.get(CONTROLLER, "popupPanelVisibleParentChild"), Boolean.class);
				ppParentChild.body(parentChildCorrPanel.getComponent());

				// Each popup is added directly before the section whose buttons open it.
				rootPanel = Component.panel().add(ppRiseClear)
						.add(eventsRiseClearPanel).add(ppParentChild).add(eventsParentChildPanel)
						.add(keyBindingsPanel);

			} catch (Throwable e) {
				e.printStackTrace();
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}

		return rootPanel.build();
	}

	/**
	 * The add and remove-all buttons call the matching actions through EL; their disabled state
	 * comes from the is...Disabled getters below.
	 */
	private ButtonGroupBuilder getRiseClearEventsButtonPanel() {
		return Component
				.buttonGroup()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "addRiseClearEventsBtn"), true,
						EL.get(CONTROLLER, "addRiseClearEventAction"), null)
				.ve("disabled",
						EL.get(CONTROLLER, "addRiseClearEventActionDisabled"), Boolean.class)
				.end()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "removeAllRiseClearEventsBtn"), true,
						EL.get(CONTROLLER, "removeAllRiseClearEventsAction"), null)
				.ve("disabled",
						EL.get(CONTROLLER, "removeAllRiseClearEventsActionDisabled"),
						Boolean.class).end();
	}

	private ButtonGroupBuilder getParentChildEventsButtonPanel() {
		return Component
				.buttonGroup()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "addParentChildEventsBtn"), true,
						EL.get(CONTROLLER, "addParentChildEventAction"), null)
				.ve("disabled",
						EL.get(CONTROLLER, "addParentChildEventActionDisabled"), Boolean.class)
				.end()
				.addTitleButton(msg.get(VIEW_MSG_CAT, "removeAllParentChildEventsBtn"), true,
						EL.get(CONTROLLER, "removeAllParentChildEventsAction"), null)
				.ve("disabled",
						EL.get(CONTROLLER, "removeAllParentChildEventsActionDisabled"),
						Boolean.class).end();
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	// RISE/CLEAR EVENTS
	/**
	 * Adds rise/clear event definitions
	 */
	public void addRiseClearEventAction(ActionEvent e) {
		popupPanelVisibleRiseClear = true;

		if (excludeListRiseClear == null) {
			excludeListRiseClear = Lists.newArrayList(eventDefData.getEntityId());
		} else {
			// Clearing removes OIDs left from an earlier opening before the current ones are
			// added.
			excludeListRiseClear.clear();
		}
		excludeListRiseClear.add(eventDefData.getEntityId());
		if (eventDefData.getCorrelatedEvents() != null) {
			excludeListRiseClear.addAll(eventDefData.getCorrelatedEvents());
		}
		selectionViewRiseClear.currentSelection(excludeListRiseClear);
		selectionViewRiseClear.loadModel();

		// The editor stays disabled while the popup is open.
		editorController.setState(IEditorStateController.STATE.DISABLED);
	}

	public boolean isPopupPanelVisibleRiseClear() {
		return popupPanelVisibleRiseClear;
	}

	public boolean isPopupPanelVisibleParentChild() {
		return popupPanelVisibleParentChild;
	}

	/**
	 * Empties the rows and, in place, the definition's correlated event list.
	 */
	public void removeAllRiseClearEventsAction(ActionEvent e) {
		corrRiseClearEventEntries.clear();
		eventDefData.getCorrelatedEvents().clear();
	}

	/**
	 * Empties both aligned lists and writes the emptied item list back to the definition.
	 */
	public void removeAllParentChildEventsAction(ActionEvent e) {
		corrParentChildEventEntries.clear();
		correlatedParentDataItems.clear();
		eventDefData.setCorrelatedParentData(correlatedParentDataItems);
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI
				|| event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
			List<BeanEntity> beans = event.getSelection();
			if (CollectionUtils.isNotEmpty(beans)) {
				List<String> selectedOids = eventDefData.getCorrelatedEvents();
				if (selectedOids == null) {
					selectedOids = Lists.newArrayList();
				}
				// Set before the loop so that, when the definition had no list, the OIDs added
				// below go into the list it now holds.
				eventDefData.setCorrelatedEvents(selectedOids);
				for (BeanEntity entity : beans) {
					String name = entity.getAttribute("EventDefinition_Name").getValue();
					String oid = entity.getAttribute("EventDefinition_NotificationOID").getValue();
					String mibName = entity.getAttribute("EventDefinition_MibName").getValue();
					CorrEventsTableEntry entry = new CorrEventsTableEntry(oid, name, mibName);
					if (!corrRiseClearEventEntries.contains(entry)) {
						selectedOids.add(oid);
						corrRiseClearEventEntries.add(entry);
					}
				}
			}
		}
		if (event.getType().isClosingAction()) {
			popupPanelVisibleRiseClear = false;
			editorController.setState(IEditorStateController.STATE.ENABLED);
		}
	}

	/**
	 * Returns false in every state, so the add button is always enabled.
	 */
	public boolean isAddRiseClearEventActionDisabled() {
		return false;
	}

	public boolean isAddParentChildEventActionDisabled() {
		return false;
	}

	/**
	 * Remove-all is disabled while the table has no rows, including when the row list is null.
	 */
	public boolean isRemoveAllRiseClearEventsActionDisabled() {
		if (CollectionUtils.isEmpty(corrRiseClearEventEntries)) {
			return true;
		}
		return false;
	}

	public boolean isRemoveAllParentChildEventsActionDisabled() {
		if (CollectionUtils.isEmpty(corrParentChildEventEntries)) {
			return true;
		}
		return false;
	}

	/**
	 * The cell buttons send actionId and rowIndex as request parameters; an unknown action name
	 * makes valueOf throw, and a missing or non-numeric index makes parseInt throw.
	 */
	public void tableActionRiseClear(ActionEvent event) {
		UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
				.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		switch (buttonClicked) {
		//@formatter:off
		case DELETE:
			CorrEventsTableEntry removedEntry = corrRiseClearEventEntries
					.remove(rowIndex);
			// Removes the first matching OID string, which keeps the definition in step with the
			// removed row.
			eventDefData.getCorrelatedEvents().remove(removedEntry.getEventDefOid());
			break;

		//@formatter:on
		default:
			break;
		}
	}

	/**
	 * New entries get a priority one above the highest existing one, or 1 when there are none.
	 * Example: priorities 2, 5 and 3 give 6. The fresh panel from create(this) reports its result
	 * back through invokeAction.
	 */
	public void addParentChildEventAction(ActionEvent e) {
		editIndex = -1;
		int priority = 1;
		if (CollectionUtils.isNotEmpty(correlatedParentDataItems)) {
			for (ParentChildCorrelationData dataItem : correlatedParentDataItems) {
				if (dataItem.getPriority() >= priority) {
					priority = dataItem.getPriority() + 1;
				}

			}
		}
		parentChildCorrPanel = EventDefParentChildCorrelationPanel.create(this);
		ParentChildCorrelationData correlatedParentData = new ParentChildCorrelationData();
		correlatedParentData.setPriority(priority);
		parentChildCorrPanel.setCorrelatedParentData(correlatedParentData, true);
		
		panelTitle = msg.get(VIEW_MSG_CAT, "title.new");
		// loadPopup copies panelTitle and the current panel into the popup, so both must be set
		// before it runs.
		loadPopup();
		setPopupPanelVisibleParentChild(true);
		editorController.setState(IEditorStateController.STATE.DISABLED);
	}

	/**
	 * DELETE removes the row and the item at the same index and drops the OID from the definition.
	 * EDIT opens the popup on a copy of the item and records the row in editIndex for the later
	 * UPDATE.
	 */
	public void tableActionParentChild(ActionEvent event) {
		UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton
				.valueOf(FacesUtils.getRequestParameter("actionId"));
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		switch (buttonClicked) {
		//@formatter:off
		case DELETE:
			CorrEventsTableEntry removedEntry = corrParentChildEventEntries
					.remove(rowIndex);
			correlatedParentDataItems.remove(rowIndex);
			eventDefData.removeCorrelatedParentEventDef(removedEntry
					.getEventDefOid());
			break;

		case EDIT:
			parentChildCorrPanel = EventDefParentChildCorrelationPanel.create(this);
			ParentChildCorrelationData correlatedParentData = null;
			if (CollectionUtils.isNotEmpty(correlatedParentDataItems)) {
				ParentChildCorrelationData correlatedParentDataOrig = correlatedParentDataItems
						.get(rowIndex);
				if (correlatedParentDataOrig != null) {
					// The popup works on a clone; the stored item changes only when invokeAction
					// UPDATE sets the returned data at editIndex.
					correlatedParentData = correlatedParentDataOrig.clone();
				}
			}
			panelTitle = msg.get(VIEW_MSG_CAT, "title.edit");
			parentChildCorrPanel.setCorrelatedParentData(correlatedParentData, false);
			loadPopup();
			
			editIndex = rowIndex;
			setPopupPanelVisibleParentChild(true);
			editorController.setState(IEditorStateController.STATE.DISABLED);
			break;
		//@formatter:on
		default:
			break;
		}
	}

	/**
	 * Model for the rise/clear table, bound through modelEL.
	 */
	public List<CorrEventsTableEntry> getCorrRiseClearEventEntries() {
		return corrRiseClearEventEntries;
	}

	public List<CorrEventsTableEntry> getCorrParentChildEventEntries() {
		return corrParentChildEventEntries;
	}

	/**
	 * Asks the DSI service for OID, name and MIB of each correlated event OID and adds one row per
	 * returned bean, in result order. A null or empty OID list skips the query, and OIDs the
	 * service does not return get no row.
	 */
	private void loadCorrRiseClearEventsTable() {
		corrRiseClearEventEntries = Lists.newArrayList();
		if ((eventDefData != null) && CollectionUtils.isNotEmpty(eventDefData.getCorrelatedEvents())) {
			List<String> attribs = Lists.newArrayList();
			attribs.add("EventDefinition_NotificationOID");
			attribs.add("EventDefinition_Name");
			attribs.add("EventDefinition_MibName");

			ReturnParams retParams = ServiceFactory.get(IDSIService.class).getEntitiesByID(
					"EventDefinition", attribs, eventDefData.getCorrelatedEvents());

			List<BeanEntity> beans = retParams.getResults();
			if (CollectionUtils.isNotEmpty(beans)) {
				for (BeanEntity bean : beans) {
					corrRiseClearEventEntries.add(new CorrEventsTableEntry(bean
							.getValue("EventDefinition_NotificationOID"), bean
							.getValue("EventDefinition_Name"), bean
							.getValue("EventDefinition_MibName")));
				}
			}
		}
	}

	/**
	 * Queries the service with the definition's parent event OIDs. For each returned bean that has
	 * matching correlation data, it appends the data and its row together, which sets up the index
	 * alignment the table actions rely on.
	 */
	private void loadCorrParentChildEventsTable() {
		corrParentChildEventEntries = Lists.newArrayList();
		correlatedParentDataItems = Lists.newArrayList();
		if (eventDefData != null) {
			List<String> correlatedParentEventDefOIDs = eventDefData
					.getCorrelatedParentEventDefOids();

			List<String> attribs = Lists.newArrayList();
			attribs.add("EventDefinition_NotificationOID");
			attribs.add("EventDefinition_Name");
			attribs.add("EventDefinition_MibName");

			ReturnParams retParams = ServiceFactory.get(IDSIService.class).getEntitiesByID(
					"EventDefinition", attribs, correlatedParentEventDefOIDs);

			List<BeanEntity> beans = retParams.getResults();
			if (CollectionUtils.isNotEmpty(beans)) {
				for (BeanEntity bean : beans) {
					String oid = bean.getValue("EventDefinition_NotificationOID");
					ParentChildCorrelationData parentChildCorrData = eventDefData
							.getCorrelatedParentDataByOid(oid);
					if (parentChildCorrData != null) {
						correlatedParentDataItems.add(parentChildCorrData);
						corrParentChildEventEntries.add(new CorrEventsTableEntry(oid, bean
								.getValue("EventDefinition_Name"), bean
								.getValue("EventDefinition_MibName"), Integer
								.toString(parentChildCorrData.getPriority()), parentChildCorrData
								.getResultingCorrelationState().getDisplayName()));
						// Copies name and MIB into the data object so invokeAction UPDATE can
						// later copy them back to the row.
						parentChildCorrData.setEventDefName(bean.getValue("EventDefinition_Name"));
						parentChildCorrData.setMibName(bean.getValue("EventDefinition_MibName"));
					}
				}
			}
		}
	}

	/**
	 * Columns for name and MIB, plus an action column keyed on the OID whose delete button calls
	 * tableActionRiseClear with that row's index.
	 */
	private void buildCorrRiseClearEventsTable() {
		corrRiseClearEventsTable = Component
				.table()
				.bean("actionsTableRiseClear")
				.sort(true)
				.column("eventDefName", msg.get(VIEW_MSG_CAT, "tableColEventDef"))
				.column("mibName", msg.get(VIEW_MSG_CAT, "tableColMibName"))
				.column(
						"eventDefOid",
						MessageFactory.get("tablecolumn.action"),
						UserColumnFunctions.cellButtons(
								EL.get(CONTROLLER, "tableActionRiseClear"),
								UserColumnFunctions.TableCellButton.CellButton.DELETE))
				.modelEL(EL.get(CONTROLLER, "corrRiseClearEventEntries")).paginated(2)
				.style(SkinType.DEFAULT);
	}

	/**
	 * Same layout as the rise/clear table, plus priority and correlation state columns, with edit
	 * and delete buttons routed to tableActionParentChild.
	 */
	private void buildCorrParentChildEventsTable() {

		corrParentChildEventsTable = Component
				.table()
				.bean("actionsTableParentChild")
				.sort(true)
				.column("eventDefName", msg.get(VIEW_MSG_CAT, "tableColEventDef"))
				.column("mibName", msg.get(VIEW_MSG_CAT, "tableColMibName"))
				.column("priority", msg.get(VIEW_MSG_CAT, "tableColPriority"))
				.column("correlationState", msg.get(VIEW_MSG_CAT, "tableColCorrelationState"))
				.column(
						"eventDefOid",
						MessageFactory.get("tablecolumn.action"),
						UserColumnFunctions.cellButtons(
								EL.get(CONTROLLER, "tableActionParentChild"),
								UserColumnFunctions.TableCellButton.CellButton.EDIT,
								UserColumnFunctions.TableCellButton.CellButton.DELETE))
				.modelEL(EL.get(CONTROLLER, "corrParentChildEventEntries")).paginated(2)
				.style(SkinType.DEFAULT);
	}

	/**
	 * Row bean for both tables. Rise/clear rows use the three-argument constructor and leave
	 * priority and correlationState null. Equality and hash use only the OID, so contains treats
	 * two rows with the same OID as equal whatever their other fields.
	 */
	public static class CorrEventsTableEntry {
		String eventDefOid;
		String eventDefName;
		String mibName;
		String priority;
		String correlationState;

		CorrEventsTableEntry(String eventDefOid, String eventDefName, String mibName) {
			this.eventDefOid = eventDefOid;
			this.eventDefName = eventDefName;
			this.mibName = mibName;
		}

		CorrEventsTableEntry(String eventDefOid, String eventDefName, String mibName,
				String priority, String correlationState) {
			this.eventDefOid = eventDefOid;
			this.eventDefName = eventDefName;
			this.mibName = mibName;
			this.priority = priority;
			this.correlationState = correlationState;
		}

		public String getEventDefOid() {
			return eventDefOid;
		}

		public void setEventDefOid(String eventDefOid) {
			this.eventDefOid = eventDefOid;
		}

		public String getEventDefName() {
			return eventDefName;
		}

		public void setEventDefName(String eventDefName) {
			this.eventDefName = eventDefName;
		}

		public String getMibName() {
			return mibName;
		}

		public void setMibName(String mibName) {
			this.mibName = mibName;
		}

		public String getPriority() {
			return priority;
		}

		public void setPriority(String priority) {
			this.priority = priority;
		}

		public String getCorrelationState() {
			return correlationState;
		}

		public void setCorrelationState(String correlationState) {
			this.correlationState = correlationState;
		}

		@Override
		public int hashCode() {
			// With the single field, the hash is 31 plus the OID's hash; a null OID hashes to 31.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((eventDefOid == null) ? 0 : eventDefOid.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CorrEventsTableEntry other = (CorrEventsTableEntry) obj;
			if (eventDefOid == null) {
				if (other.eventDefOid != null)
					return false;
			} else if (!eventDefOid.equals(other.eventDefOid))
				return false;
			return true;
		}
	}

	/**
	 * Turns a binding item into a JSF SelectItem carrying its value and label for the dual list.
	 */
	public static class VarbindSelectionItem implements ISelectItemFunction<SelectionItem> {
		@Override
		public SelectItem apply(SelectionItem item) {
			return new SelectItem(item.getValue(), item.getLabel());
		}
	}

	/**
	 * Sets the popup header to panelTitle and replaces its body with the component of the current
	 * parent-child panel.
	 */
	private void loadPopup() {
		
		ppParentChild.header(null, null, panelTitle);
		ppParentChild.body(parentChildCorrPanel.getComponent());		
	}

	public void setPopupPanelVisibleParentChild(boolean popupPanelVisible) {
		this.popupPanelVisibleParentChild = popupPanelVisible;
	}

	@Override
	public String validateAction(ACTION action, ParentChildCorrelationData pccData) {
		return null;
	}

	@Override
	public List<ParentChildCorrelationData> getDataModel() {
		return correlatedParentDataItems;
	}

	@Override
	public void invokeAction(ACTION action, ParentChildCorrelationData pccData) {
		try {
			switch (action) {
			//@formatter:off
			case UPDATE:
				correlatedParentDataItems.set(editIndex, pccData);
				CorrEventsTableEntry tableEntry = corrParentChildEventEntries
						.get(editIndex);
				tableEntry.setCorrelationState(pccData
						.getResultingCorrelationState().getDisplayName());
				tableEntry.setPriority(Integer
						.toString(pccData.getPriority()));
				tableEntry.setEventDefName(pccData.getEventDefName());
				tableEntry.setMibName(pccData.getMibName());
				eventDefData.setCorrelatedParentData(correlatedParentDataItems);
				break;

			case ADD:
				// Data without a notification OID is not added, but the popup still closes.
				if (pccData.getNotificationTypeOID() != null) {
					eventDefData.addParentChildCorrelationData(pccData);
					CorrEventsTableEntry entry = new CorrEventsTableEntry(
							pccData.getNotificationTypeOID(),
							pccData.getEventDefName(), pccData.getMibName(),
							Integer.toString(pccData.getPriority()),
							pccData.getResultingCorrelationState().getDisplayName());
					corrParentChildEventEntries.add(entry);
					correlatedParentDataItems.add(pccData);
				}
				break;
			//@formatter:on
			default:
				break;
			}
			setPopupPanelVisibleParentChild(false);
			editorController.setState(IEditorStateController.STATE.ENABLED);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Appends the binding to the available side, then pushes both lists to the dual list so it
	 * redraws.
	 */
	public void addVarBind(String bindObjOid, String name, String assocType) {
		if (availableEntries != null) {
			availableEntries.add(new SelectionItem(name, bindObjOid));
		}
		bindingsListBuilder.selectionChanged(availableEntries, selectedEntries,
				new VarbindSelectionItem());
	}

	/**
	 * Removes every available item whose value equals the OID; only when none matched does it look
	 * in the selected list. Example: an OID present in both lists is removed from the available
	 * list alone.
	 */
	public void removeVarBind(String bindObjOid) {
		boolean removed = false;
		if (availableEntries != null) {
			Iterator<SelectionItem> iter = availableEntries.iterator();
			while (iter.hasNext()) {
				SelectionItem item = iter.next();
				if (item.getValue().equals(bindObjOid)) {
					iter.remove();
					removed = true;
				}
			}
		}
		if (!removed) {
			if (selectedEntries != null) {
				Iterator<SelectionItem> iter = selectedEntries.iterator();
				while (iter.hasNext()) {
					SelectionItem item = iter.next();
					if (item.getValue().equals(bindObjOid)) {
						iter.remove();
						removed = true;
					}
				}
			}
		}
		bindingsListBuilder.selectionChanged(availableEntries, selectedEntries,
				new VarbindSelectionItem());

	}
}
