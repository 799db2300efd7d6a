/*
 * Builds the messages tab of an event definition editor: a read-only MIB text area, a paged table
 * of variable bindings, and an editable message template with a hint and help link. The object is
 * registered under the EL name "EventDefText", so expressions built with get(CONTROLLER, ...) in
 * the page call back into its getters and actions. The table rows in varbindEntries mirror the
 * three varbind maps of the shared EventDefinition, and every add or delete updates the list, the
 * critical-mined map and the editor controller together. The add-binding popup disables the editor
 * while it is open, and a closing selection event enables it again.
 */
package com.obviro.netview.ui.component.rc.eventdefinitions;

import static com.obviro.netview.app.core.NVHelpUtil.helpLink;
import static com.obviro.netview.common.view.columns.UserColumnFunctions.cellButtons;
import static com.obviro.netview.ui.builder.Component.buttonGroup;
import static com.obviro.netview.ui.builder.Component.entitySelectionPanel;
import static com.obviro.netview.ui.builder.Component.grid;
import static com.obviro.netview.ui.builder.Component.image;
import static com.obviro.netview.ui.builder.Component.label;
import static com.obviro.netview.ui.builder.Component.panel;
import static com.obviro.netview.ui.builder.Component.panelSection;
import static com.obviro.netview.ui.builder.Component.simplePopup;
import static com.obviro.netview.ui.builder.Component.table;
import static com.obviro.netview.ui.builder.Component.text;
import static com.obviro.netview.ui.builder.Component.textarea;
import static com.obviro.web.component.util.EL.get;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView.EntitySelectionViewBuilder;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.EventDefinition;
import com.obviro.nvsi.alarms.IEventDefs;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class EventDefMessagePanel implements ICustomComponent<UIComponent>, IController, IEntitySelectorListener {

    /**
     * Registry key and EL name; the popup's rendered flag and the table actions resolve through
     * it, so it must match getELName.
     */
    private static final String CONTROLLER           = "EventDefText";
    private static final String VIEW_MSG_CAT         = "view.eventdef.text";
    private static final String VAR_BIND_ASSOC_TYPE_MSG_CAT = "view.eventdef.varbindAssociationType";
    private PanelBuilder        rootPanel;
    private IMessages           msg;
    private EventDefinition     eventDefData;
    private BeanTableBuilder bindingsTable;
    private List<BindingsTableEntry> varbindEntries;
    private static final String infoImage              = "/images/job/info.png";
    private EntitySelectionViewBuilder selectionView;
    private SimplePopupBuilder pp;
    /**
     * Read by the popup's "rendered" expression through isPopupPanelVisible; set by
     * addBindingAction and cleared only by a closing selection event.
     */
    private boolean popupPanelVisible;
    private EventDefinitionView editorController;
    /**
     * Reused between popup openings and cleared each time, so it holds only the OIDs bound when
     * the popup was last opened.
     */
    private List<String> excludeList;

    /**
     * The instance is registered before initialize runs, so an EL lookup resolves to the same
     * object that later holds the loaded data.
     */
    public static EventDefMessagePanel create(EventDefinition eventDefData, EventDefinitionView editorController) {
        EventDefMessagePanel view = (EventDefMessagePanel)ComponentRegistry.register(CONTROLLER,
                new EventDefMessagePanel());
        view.initialize(eventDefData, editorController);
        return view;
    }
    
    /**
     * The message bundle is loaded before the table rows, because loadBindingsTable translates
     * association types through msg. Any failure is only printed, which can leave msg or
     * varbindEntries null for later calls.
     */
    private void initialize(EventDefinition eventDefData, EventDefinitionView editorController) {
        try {
            this.eventDefData = eventDefData;
            this.editorController = editorController;
            msg = MessageFactory.loadByType("EM_Alarm");
            loadBindingsTable();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public EventDefinition getEventDefData() {
    	return eventDefData;
    }

    @Override
    public UIComponent getComponent() {
        // The component tree is built once and cached in rootPanel, but build() runs on every
        // call.
        if (rootPanel == null) {
        	try {

        		PanelSectionBuilder mibTextPanel = panelSection().heading(msg.get(VIEW_MSG_CAT, "titleMibText"))
        				.add(textarea().readonly(true).resizble(false).style().width(670).height(80).margin(0, 10, 10, 5).bgColor(WebColor.WHITE).end()
        						.ve("value", this, "eventDefData.mibText", String.class));

        		// This must run before bindingsPanel is assembled, because that step adds the
        		// bindingsTable field and would otherwise add null.
        		buildBindingsTable();
        		PanelSectionBuilder bindingsPanel = panelSection().heading(msg.get(VIEW_MSG_CAT, "titleBindings"))
        				.items().add(getBindingsButtonPanel()).end()
        				.add(bindingsTable);

        		PanelBuilder hintArea = panel().background(WebColor.LIGHT_GRAY).style().margin(5, 5, 0, 5).height(45).end()
        				.add(grid().cols(2).style().margin(5, 0, 0, 0).end()
        						.add(image().imagePath(infoImage).style().margin(0, 10, 0, 0).end())
        						.add(text().value(msg.get(VIEW_MSG_CAT, "templateHint"))))
        				.add(helpLink("RCSynMessageTemplate")
        						.add(text().style().margin(0, 0, 0, 25).end().value(msg.get(VIEW_MSG_CAT, "optionalClauseInfo")).styleClass("txtEdit")));

        		PanelSectionBuilder templatePanel = panelSection().heading(msg.get(VIEW_MSG_CAT, "titleTemplate"))
        				.add(textarea().style().width(670).height(50).margin(0, 10, 5, 5).bgColor(WebColor.WHITE).end()
        						.ve("value", this, "eventDefData.description", String.class))
        				.add(hintArea);

        		// The selection view and popup are created only here, so addBindingAction relies
        		// on getComponent having run first.
        		BeanInfo bInfo = NVManager.getInstance().getBeanInfo("NotificationBindingObjectDefinition");
        		selectionView = entitySelectionPanel(bInfo).multiSelect(true).listener(this).usedInPopup(true);
        		pp = simplePopup("bindObjDefSelectorPopupPanId").ve("rendered", get(CONTROLLER, "popupPanelVisible"), Boolean.class);
        		pp.body(selectionView);

        		rootPanel = panel().add(mibTextPanel).add(pp).add(bindingsPanel).add(templatePanel);
        	} catch (Throwable e) {
        		e.printStackTrace();
        		rootPanel = panel().add(label().error().value(e.getMessage()));
        	}
        }
        return this.rootPanel.build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public List<BindingsTableEntry> getVarbindEntries() {
        return varbindEntries;
    }

    private ButtonGroupBuilder getBindingsButtonPanel() {
        return buttonGroup().addTitleButton(msg.get(VIEW_MSG_CAT, "addBindingBtn"), true,
                get(CONTROLLER, "addBindingAction"), null).end();
    }

    /**
     * Opens the popup and sets the view's current selection to the OIDs already in the
     * critical-mined and in-trap-payload maps. Latent-mined OIDs are not passed. The editor stays
     * disabled until selectionApplied receives a closing event.
     */
    public void addBindingAction(ActionEvent e) {
    	popupPanelVisible = true;
    	if (this.excludeList == null) {
    		excludeList = new ArrayList<String>();
    	} else {
    		excludeList.clear();
    	}
    	if (eventDefData.getVarBindsCriticalMined() != null) {
    		excludeList.addAll(Lists.newArrayList(eventDefData.getVarBindsCriticalMined().keySet()));
    	}
    	if (eventDefData.getVarBindsInTrapPayload() != null) {
    		excludeList.addAll(Lists.newArrayList(eventDefData.getVarBindsInTrapPayload().keySet()));
    	}
    	
    	
    	this.selectionView.currentSelection(excludeList);
    	this.selectionView.loadModel();
        this.editorController.setState(IEditorStateController.STATE.DISABLED);
    }

	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	/**
	 * One event can both apply a selection and close the popup, so the two checks are independent.
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI || event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
			List<BeanEntity> beans = event.getSelection();
			if (CollectionUtils.isNotEmpty(beans)) {
				Map<String, String> varBindsCriticalMined = eventDefData.getVarBindsCriticalMined();
				// A missing critical-mined map is created and attached to the event definition
				// before anything is added to it.
				if (varBindsCriticalMined == null) {
					varBindsCriticalMined = new HashMap<String, String>();
					eventDefData.setVarBindsCriticalMined(varBindsCriticalMined);
				}
				for (BeanEntity e : beans) {
					String name = e.getAttribute("NotificationBindingObjectDefinition_Name").getValue();
					String oid = e.getAttribute("NotificationBindingObjectDefinition_ObjectOID").getValue();
					String varBindAssocType = IEventDefs.NotificationVarBindAssocType.CRITICAL_MINED.getValue();
					String type = msg.get(VAR_BIND_ASSOC_TYPE_MSG_CAT, varBindAssocType);
					// The association type is the localized label, the same text loadBindingsTable
					// stores, so contains() matches rows loaded earlier. For example, picking an
					// OID already listed as critical-mined finds an equal entry and leaves the map
					// and the list unchanged.
					BindingsTableEntry entry = new BindingsTableEntry(name, oid, type, true);
					if (!varbindEntries.contains(entry)) {
						varBindsCriticalMined.put(oid, name);
						varbindEntries.add(entry);
					}
					// This runs for every selected bean, including ones the duplicate check
					// skipped.
					editorController.addVarBind(oid, name, type);
				}
			}
		}
		if (event.getType().isClosingAction()) {
			popupPanelVisible = false;
        	editorController.setState(IEditorStateController.STATE.ENABLED);
		}
	}

    /**
     * Flattens the three association maps into table rows: each map key is the OID and each value
     * is the name. Null maps add no rows, and the HashMap gives no fixed order between the groups.
     */
    private void loadBindingsTable() {
        Map<String, String> varBindsInTrapPayload = eventDefData.getVarBindsInTrapPayload();
        Map<String, String> varBindsCriticalMined = eventDefData.getVarBindsCriticalMined();
        Map<String, String> varBindsLatentMined = eventDefData.getVarBindsLatentMined();

        Map<String, Map<String, String>> varBindsGroupedByType = new HashMap<String, Map<String, String>>();
        varBindsGroupedByType.put(IEventDefs.NotificationVarBindAssocType.IN_TRAP_PAYLOAD.getValue(),
                varBindsInTrapPayload);
        varBindsGroupedByType.put(IEventDefs.NotificationVarBindAssocType.CRITICAL_MINED.getValue(),
                varBindsCriticalMined);
        varBindsGroupedByType
                .put(IEventDefs.NotificationVarBindAssocType.LATENT_MINED.getValue(), varBindsLatentMined);

        varbindEntries = Lists.newArrayList();
        for (Entry<String, Map<String, String>> entry : varBindsGroupedByType.entrySet()) {
        	String assocType = entry.getKey();
        	String assocTypeMessage = msg.get(VAR_BIND_ASSOC_TYPE_MSG_CAT, assocType);
        	Map<String, String> varBinds = entry.getValue();
        	if (varBinds != null) {
        		for (String oid : varBinds.keySet()) {
        			// Only rows from the critical-mined group get a delete button, compared by
        			// reference to that enum value. In-trap-payload and latent-mined rows cannot
        			// be removed here.
        			boolean canDelete = assocType == IEventDefs.NotificationVarBindAssocType.CRITICAL_MINED.getValue();
        			varbindEntries.add(new BindingsTableEntry(varBinds.get(oid), oid, assocTypeMessage, canDelete));
        		}
        	}
        }
    }

    /**
     * The fourth column reuses the varbindOid property but shows a delete cell button. Its
     * availability follows each row's canDelete, and it posts to tableAction. The table shows four
     * rows per page and reads rows through getVarbindEntries.
     */
    private void buildBindingsTable() {
        final int PAGE_SIZE = 4;
        bindingsTable = table().bean("actionsTable").sort(true).column("varbindName", msg.get(VIEW_MSG_CAT, "tableColVarName")).column("varbindOid",
                msg.get(VIEW_MSG_CAT, "tableColVarOID")).column("varbindAssocType",
                        msg.get(VIEW_MSG_CAT, "varbindAssocType")).column("varbindOid", msg.get(VIEW_MSG_CAT, "varbindAction"),
                                cellButtons(get(CONTROLLER, "tableAction"), "#{dataItem.canDelete}", TableCellButton.CellButton.DELETE))
                .modelEL(get(CONTROLLER, "varbindEntries")).paginated(PAGE_SIZE).style(SkinType.DEFAULT);
    }

    /**
     * The action id and row index come from request parameters. An unknown button name makes
     * valueOf throw, and a non-numeric index makes parseInt throw.
     */
    public void tableAction(ActionEvent e) {
        CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        switch (buttonClicked) {
            case DELETE: 
            	BindingsTableEntry entry = varbindEntries.get(rowIndex);
            	// A deletable row comes from the critical-mined map or from selectionApplied,
            	// which creates that map first, so the map lookup here has a map to remove from.
            	// The row, the map entry keyed by OID, and the editor's binding are removed
            	// together.
            	if (entry.isCanDelete()) {
            		varbindEntries.remove(rowIndex);
            		eventDefData.getVarBindsCriticalMined().remove(entry.getVarbindOid());
            	    editorController.removeVarBind(entry.getVarbindOid());
            	}
            	break;
            default:
            	break;
        }
    }

    /**
     * One table row. The getters are bound to the table columns by property name, and canDelete is
     * also read as dataItem.canDelete.
     */
    public static class BindingsTableEntry {
        String varbindName;
        String varbindOid;
        String varbindAssocType;
        boolean canDelete;

        BindingsTableEntry(String varbindName, String varbindOid, String varbindAssocType, boolean canDelete) {
            this.varbindName = varbindName;
            this.varbindOid = varbindOid;
            this.varbindAssocType = varbindAssocType;
            this.canDelete = canDelete;
        }

        public String getVarbindName() {
            return varbindName;
        }

        public void setVarbindName(String varbindName) {
            this.varbindName = varbindName;
        }

        public String getVarbindOid() {
            return varbindOid;
        }

        public void setVarbindOid(String varbindOid) {
            this.varbindOid = varbindOid;
        }

        public String getVarbindAssocType() {
            return varbindAssocType;
        }

        public void setVarbindAssocType(String varbindAssocType) {
            this.varbindAssocType = varbindAssocType;
        }

		public boolean isCanDelete() {
			return canDelete;
		}

		public void setCanDelete(boolean canDelete) {
			this.canDelete = canDelete;
		}

		// Entries are the same binding when OID and association type match
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof BindingsTableEntry)) {
				return false;
			}
			BindingsTableEntry other = (BindingsTableEntry) o;
			// The display name is ignored, so the same OID under a different name still counts as
			// a duplicate.
			return Objects.equals(varbindOid, other.varbindOid) && Objects.equals(varbindAssocType, other.varbindAssocType);
		}

		/**
		 * Hashes the same two fields that equals compares, so equal entries always get equal hash
		 * codes.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(varbindOid, varbindAssocType);
		}
    }
}
