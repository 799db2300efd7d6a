/*
 * Builds the wizard step where an event rule's trigger is defined: a table of chosen event
 * definitions, keyed by notification OID, and an advanced filter editor for the rule's filter
 * conditions. The instance made by the static create(EventRule) sets the category flags first;
 * create(accessor, handler) then fills in the rule's event definition, loads the table rows
 * through the DSI service and builds the panel once. Buttons and popups on the page reach the
 * public action methods and is/get properties through EL expressions bound to accessor. Adding or
 * removing event definitions changes the rule's OID list, eventDefsList and eventDefEntries
 * together. The filter editor is then rebuilt against attributes from IEventRulesService: the
 * event-specific attributes when exactly one definition is chosen, and the common attributes
 * otherwise.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterView;
import com.obviro.netview.ui.component.rc.filter.FilterTreeView;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.EventDefInfo;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaType;
import com.obviro.transport.filter.FilterDateRelativeCriteria;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * A wizard step over an EventRule model that also listens for selections made in the
 * event-definition popup through selectionApplied.
 */
public class EventRuleFilterPanel <T extends EventRule> extends AbstractWizardStep<T> implements IEntitySelectorListener {
    
    /**
     * Message category used for every label, title and warning lookup in this view.
     */
    static final String VIEW_MSG_CAT = "view.eventrule.filtering";

    /**
     * Loaded in initialize; if loading throws, the exception is printed and this stays null.
     */
    private IMessages msg;

    /**
     * Replaced each time the editor is rebuilt, so any reader must take the current instance
     * rather than keep an old one.
     */
    private AdvancedFilterView filterview;
    /**
     * Built once by createPanel and reused on later calls.
     */
    private PanelBuilder rootPanel;
    /**
     * Retained container whose single child is swapped between the filter editor, the read-only
     * tree and nothing.
     */
    private PanelBuilder filterViewPanel;

    private EventRule ruleData;
    private EventRuleCategory ruleCategory;
    private String accessor;
    private EventDefInfo eventDefData;

    private Filter filter;

    /**
     * True while no filter editor is shown; getFilterData then returns null, the add-filter button
     * is rendered instead of clear, and updateFilterPanel skips rebuilding.
     */
    private boolean showAddFilter;
    /**
     * Set when the rule has a non-empty owner; it disables every button and swaps the editor for a
     * read-only tree.
     */
    private boolean readOnly;
    private boolean protocolTranslationRule;
    private boolean definitionOverrideRule;
    private boolean streamBasedCorrelationRule;
    /**
     * True for definition-override rules other than RejectEvent and SuppressAlarm, and for all
     * stream-based correlation rules; it selects the alternate tab title.
     */
    private boolean hasSettings;
    private EventRuleType ruleType;

    private AbstractPresentation<?> fp;

    private BeanTableBuilder eventsTable;
    
    /**
     * After createPanel this is the same list object as the rule's notification OID list, so
     * changes made through one show in the other.
     */
    private List<String> eventDefsList;
    private List<EventTableEntry> eventDefEntries;
    /**
     * Attribute info that applies without a specific event definition, with NotificationOID
     * removed; editors rebuilt after criteria are stripped use it.
     */
    private BeanInfo commonBeanInfo;
    /**
     * Names of the common attributes; filter criteria on any other attribute are dropped when
     * several event definitions are chosen.
     */
    private List<String> commonEventAttributes;
    
    private EntitySelectionView.EntitySelectionViewBuilder selectionView;
    private SimplePopupBuilder pp;
    /**
     * Bound to the popup's rendered attribute, so setting it opens or closes the event selector.
     */
    private boolean popupPanelVisible;

    private boolean eventDefsSpecified;
    private boolean multipleEventDefs;
    /**
     * Reset when the popup opens and set when a selection adds at least one new entry, so closing
     * the popup rebuilds the filter only after a real change.
     */
    private boolean eventsAdded;

    /**
     * Static factory that runs initialize, so the category flags are set before the wizard calls
     * create(accessor, handler).
     */
    public static EventRuleFilterPanel create(EventRule ruleData) {
        EventRuleFilterPanel view = new EventRuleFilterPanel();
        view.initialize(ruleData);
        return view;
    }

    /**
     * Derives the category flags from the rule. For example, a DEFINITION_OVERRIDE rule of type
     * RejectEvent gets definitionOverrideRule but no settings, while any other override type also
     * gets hasSettings. Rules in other categories leave ruleType null, and any exception is
     * printed and swallowed.
     */
    private void initialize(EventRule ruleData) {
        try {
            msg = MessageFactory.loadByType("NotificationMapping");
            if (ruleData.getCategory() == EventRuleCategory.DEFINITION_OVERRIDE) {
                definitionOverrideRule = true;
                this.ruleType = ruleData.getType();
                if ((this.ruleType != EventRuleType.RejectEvent) &&
                    (this.ruleType != EventRuleType.SuppressAlarm)) {
                    hasSettings = true;
                }
            } else if (ruleData.getCategory() == EventRuleCategory.STREAM_BASED_CORRELATION) {
                streamBasedCorrelationRule = true;
                this.ruleType = ruleData.getType();
                hasSettings = true;
            }
        } catch (Exception se) {
            se.printStackTrace();
        }
    }

    @Override
    public UIComponent create(String accessor, IWizardDataHandler<T> handler) {        
        // Rule data comes from the handler's model, not from the rule passed to the static
        // factory.
        this.accessor = accessor;
        ruleData = (EventRule) handler.getModel();
        if (ruleData.getOwner() != null && !ruleData.getOwner().isEmpty()) {
            readOnly = true;
        }
        if (ruleData.getCategory() == EventRuleCategory.PROTOCOL_TRANSLATION) {
            protocolTranslationRule = true;
        }
        // With an existing event definition this asks the manager for EventDefinition summaries of
        // the current instance; the result is not kept here.
        if (ruleData.getEventDef() != null) {
            NVManager.getInstance().getSummaries("EventDefinition", NVContext.getCurrent().getInstanceId(), true);             
        } else {
            // Without one, an empty definition is installed; only rules that are not protocol
            // translation get an empty OID list that selections can later add to.
            ruleData.setEventDef(new EventDefInfo());
            if (!protocolTranslationRule) {
                List<String> eventDefList = Lists.newArrayList();
                ruleData.getEventDef().setNotificationOids(eventDefList);
            }
        }
        eventDefData = ruleData.getEventDef();
        // Protocol translation is tested first, and a rule matching no flag is treated as
        // AUTOMATION; the category chosen here feeds every bean-info lookup below.
        if (protocolTranslationRule) {
            ruleCategory = EventRuleCategory.PROTOCOL_TRANSLATION;
        } else if (definitionOverrideRule) {
            ruleCategory = EventRuleCategory.DEFINITION_OVERRIDE;
        } else if (streamBasedCorrelationRule) {
            ruleCategory = EventRuleCategory.STREAM_BASED_CORRELATION;
        } else {
            ruleCategory = EventRuleCategory.AUTOMATION;
        }
        // This runs after ruleCategory is assigned above, so the common attribute lookup uses the
        // rule's category.
        commonEventAttributes = getCommonEventAttributes();
        loadEventDefsTable();
        // The table rows are loaded before the panel is built because the events table binds to
        // eventDefEntries.
        return createPanel();
    }

    @Override
    public Integer getStep() {
        // The step index is held in the superclass field that setStep writes.
        return step;
    }

    @Override
    public String getTitle() {
        // The alternate tab title is used only for override or stream-based rules that have
        // settings.
        if (((definitionOverrideRule || streamBasedCorrelationRule) && (hasSettings))) {
            return msg.get(VIEW_MSG_CAT, "tabAlternate");            
        } else {
            return msg.get(VIEW_MSG_CAT, "tab");
        }
    }

    @Override
    public void setStep(int stepIndex) {
        this.step = stepIndex;
    }

    @Override
    public boolean validate() {
        // Only definition-override and stream-based correlation rules need events; every other
        // category passes.
        if ((ruleData.getCategory() != EventRuleCategory.DEFINITION_OVERRIDE) &&
            (ruleData.getCategory() != EventRuleCategory.STREAM_BASED_CORRELATION)) {
            return true;
        }
        // Passes if at least one OID is listed in the table or the filter holds a NotificationOID
        // reference criterion; otherwise a warning is shown and the step is held.
        if (CollectionUtils.isEmpty(ruleData.getEventDef().getNotificationOids()) && 
            !hasEventDefCriteria()) {
            Notify.getInstance().show(AlertType.WARN,"",msg.get(VIEW_MSG_CAT,"eventsRequired"));
            return false;
        }
        return true;
    }    

    private boolean hasEventDefCriteria() {
        // Pending edits are applied first so the check sees what is on screen. Only top-level
        // criteria are inspected, and only while an editor is shown.
        if (filterview != null && filterview.getValue() != null) {
            filterview.filterApply();
            FilterCriteriaGroup filterGroup = (FilterCriteriaGroup) filterview.getValue().getFilterCriteria();
            if (!showAddFilter && CollectionUtils.isNotEmpty(filterGroup.getCriteriaList())) {
                List<FilterCriteriaBase> criteriaList = filterGroup.getCriteriaList();
                for (FilterCriteriaBase criteria : criteriaList) {
                    if (criteria.getType() == FilterCriteriaType.REFERENCE_CRITERIA) {
                        FilterReferenceCriteria refCriteria = (FilterReferenceCriteria) criteria;
                        if (refCriteria.getAttribute().getAttrName().equals("NotificationOID")) {
                            return true;                            
                        }
                    }
                }
            }
        }
        return false;
    }

    private UIComponent createPanel() {
        
        // The panel is built only on the first call; later calls rebuild the cached builder, which
        // keeps its current children.
        if (rootPanel == null) {
            try {
                
                eventDefsList = Lists.newArrayList(); 
                if (ruleData.getEventDef() != null) {
                    // The field is pointed at the rule's own OID list rather than a copy, and the
                    // flags are recomputed from it.
                    eventDefsList = ruleData.getEventDef().getNotificationOids();
                    updateEventsListState();
                }
                
                // event defs
                BeanInfo entityInfo = getEventDefBeanInfo(ruleCategory, ruleType, eventDefsList);
                // The editor is created even if it is not shown, so filterview has a value for
                // later checks and rebuilds.
                filterview = AdvancedFilterView.getInstance(entityInfo);
                filterview.buttonsRendered(false);                
                // Stored conditions are wrapped in a Filter; if that fails, the error is printed
                // and the editor is left without a value. With no stored conditions the editor is
                // seeded with the default filter.
                if (ruleData.getFilterConditions() != null) {
                    try {
                        filterview.setValue(getEventRulesFilter());
                    } catch (Exception specificException) {
                        specificException.printStackTrace();
                    }
                } else {
                    filterview.setValue(getDefaultEventRulesFilter());
                }
                
                // Protocol translation rules have no events table above the filter, so their
                // filter area is given the taller height.
                int filterViewHeight = protocolTranslationRule ? 503 : 245;
                filterViewPanel = Component.panel().border(
                        Border.SOLID.color(WebColor.colorOf(0x666666))).style().height(filterViewHeight)
                        .end().retain();
                // Vertical scrolling is added only when the conditions are editable.
                if (!readOnly) {
                    filterViewPanel.styleCSS("overflow-y:auto; ");
                }
                PanelBuilder conditionsPanel = Component.panel()
                        .add(Component.panelSection()
                                .heading(msg.get(VIEW_MSG_CAT, "filterConditions")).items()
                                .add(getFilterButtonPanel()).end()
                                .add(filterViewPanel));

                // event selector
                BeanInfo bInfo = NVManager.getInstance().getBeanInfo("EventDefinition");
                // The selector allows several selections at once and reports back to this object;
                // it lives in a popup whose visibility follows popupPanelVisible.
                selectionView = Component.entitySelectionPanel(bInfo).multiSelect(true).listener(this).usedInPopup(true);
                pp = Component.simplePopup("eventSelectorPopupPanId").ve("rendered", EL.get(accessor, "popupPanelVisible"), Boolean.class);
                pp.body(selectionView);

                // Read-only rules show their stored conditions as a tree. Editable rules with
                // conditions show the editor, and rules without conditions show nothing but the
                // add-filter button.
                if (readOnly) {
                    BeanInfo beanInfo = getEventDefBeanInfo(ruleCategory, ruleType, eventDefsList);
                    FilterTreeView filterTree = FilterTreeView.create("ruleFilterPanel");
                    filterViewPanel.add(filterTree.getComponent());
                    filterTree.showTree(ruleData.getFilterConditions(), beanInfo);
                } else if (ruleData.getFilterConditions() != null) {
                    filterViewPanel.add(filterview.getComponent());
                } else {
                    showAddFilter = true;
                }
                
                PanelBuilder eventFilterPanel = null;
                // Protocol translation rules get only the conditions section; all other categories
                // get the events table above it.
                if (protocolTranslationRule) {
                    eventFilterPanel = Component.panel().add(conditionsPanel);                    
                } else {
                    buildEventsTable();                
                    PanelBuilder eventPanel = Component.panel()
                            .add(Component.panelSection()
                                    .heading(msg.get(VIEW_MSG_CAT, "eventsTitle")).items()
                                    .add(getEventsButtonPanel()).end()
                                    .add(eventsTable));
                    if (readOnly) {

                    }
                    eventFilterPanel = Component.panel().add(eventPanel).add(conditionsPanel);
                }

                // The popup is placed in the root panel so it is part of the step's rendered tree.
                rootPanel = Component.panel().add(pp).add(eventFilterPanel);
                
            } catch (Throwable e) {
                e.printStackTrace();
                rootPanel = Component.panel()
                        .add(Component.label().error().value(e.getMessage()));
            }
        }
        
        return rootPanel.build();
    }

    /**
     * Both filter buttons are disabled for read-only rules, and exactly one is rendered at a time,
     * depending on showAddFilter.
     */
    private ButtonGroupBuilder getFilterButtonPanel() {
        return Component.buttonGroup()
                .addTitleButton(msg.get(VIEW_MSG_CAT, "addFilterBtn"), true, EL.get(accessor, "addFilterAction"), null)
                .ve("disabled", EL.get(accessor, "filterActionDisabled"), Boolean.class)
                .ve("rendered", EL.get(accessor, "addFilterActionRendered"), Boolean.class)
                .end()
                .addTitleButton(msg.get(VIEW_MSG_CAT, "clearFilterBtn"), true, EL.get(accessor, "clearFilterAction"), null)
                .ve("disabled", EL.get(accessor, "filterActionDisabled"), Boolean.class)
                .ve("rendered", EL.get(accessor, "clearFilterActionRendered"), Boolean.class)
                .end();
    }
    
    /**
     * Remove-all is also disabled while the table has no rows.
     */
    private ButtonGroupBuilder getEventsButtonPanel() {
        return Component.buttonGroup()
                .addTitleButton(msg.get(VIEW_MSG_CAT, "addEventsBtn"), true, EL.get(accessor, "addEventAction"), null)
                .ve("disabled", EL.get(accessor, "addEventActionDisabled"), Boolean.class)
                .end()
                .addTitleButton(msg.get(VIEW_MSG_CAT, "removeAllEventsBtn"), true, EL.get(accessor, "removeAllEventsAction"), null)
                .ve("disabled", EL.get(accessor, "removeAllEventsActionDisabled"), Boolean.class)
                .end();      
    }
    
    /**
     * Each call builds a new selector, puts it in the popup body, opens the popup and loads its
     * model. eventsAdded is reset so that selectionApplied can tell whether this popup session
     * added anything.
     */
    public void addEventAction(ActionEvent e) {
        if (CollectionUtils.isNotEmpty(eventDefsList)) {
            selectionView.currentSelection(Lists.newArrayList(eventDefsList));
        }
        BeanInfo bInfo = NVManager.getInstance().getBeanInfo("EventDefinition");
        selectionView = Component.entitySelectionPanel(bInfo).multiSelect(true).listener(this).usedInPopup(true);
        pp.body(selectionView);
        popupPanelVisible = true;
        selectionView.loadModel();
        eventsAdded = false;
    }
    
    /**
     * Clears the rule's OID list and the table rows, which also empties eventDefsList when it is
     * the same list. Criteria on event-specific attributes are then stripped, and the editor is
     * rebuilt again with the bean info for an empty list, which is the common attribute set.
     */
    public void removeAllEventsAction(ActionEvent e) {
        ruleData.getEventDef().getNotificationOids().clear();
        eventDefEntries.clear();
        updateEventsListState();
        removeVarBindFilterCriteria();
       updateFilterPanel(getEventDefBeanInfo(ruleCategory, ruleType, eventDefsList), filterview.getValue());
    }
    
    /**
     * Creates a new editor seeded with the default filter and sets showAddFilter to false, so the
     * clear button is rendered in place of add.
     */
    public void addFilterAction(ActionEvent e) {     
        BeanInfo entityInfo = getEventDefBeanInfo(ruleCategory, ruleType, eventDefsList);
        filterview = AdvancedFilterView.getInstance(entityInfo);
        filterview.buttonsRendered(false);
        filterview.setValue(getDefaultEventRulesFilter());
        filterViewPanel.add(filterview.getComponent());
        filterViewPanel.build();  
        showAddFilter = false;        
    }
    
    /**
     * Removes the editor from the panel but keeps the filterview object; showAddFilter then makes
     * getFilterData return null and stops later rebuilds.
     */
    public void clearFilterAction(ActionEvent e) {       
        filterViewPanel.clear();
        filterViewPanel.build();
        showAddFilter = true;
    }
        
    public boolean isFilterActionDisabled() {
        return readOnly;
    }
    
    public boolean isAddFilterActionRendered() {
        return showAddFilter;
    }
    
    public boolean isClearFilterActionRendered() {
        return !showAddFilter;
    }
    
    public boolean isAddEventActionDisabled() {
        return readOnly;        
    }

    public boolean isRemoveAllEventsActionDisabled() {
        // Remove-all is disabled while the table is empty or the rule is read-only.
        return (eventDefEntries.isEmpty() || readOnly);
    }

    public EventRule getRuleData() {
        return ruleData;
    }

    public EventDefInfo getEventDefData() {
        return eventDefData;
    }

    /**
     * Wraps the rule's stored criteria in a new Filter and keeps it in the filter field.
     */
    private Filter getEventRulesFilter() {
        filter = new Filter();
        filter.setFilterCriteria(ruleData.getFilterConditions());
        return filter;
    }
    
    /**
     * Seeds a new filter with one top-level AND group holding a single equality criterion:
     * SysObjectID equal to an empty string for protocol translation rules, and DeviceIP equal to a
     * literal value for all others.
     */
    private Filter getDefaultEventRulesFilter() {
        
        filter = new Filter();
        FilterCriteriaGroup grpCriteria = new FilterCriteriaGroup(FilterConcatOperator.AND);
        
        if (protocolTranslationRule) {

            FilterValueCriteria<String> sysIdCriteria = new FilterValueCriteria();
            String attrName = "SysObjectID";
            AttributeInfo attr = new AttributeInfo(attrName);
            attr.setName(attrName);
            attr.setType(DataType.STRING.value());
            sysIdCriteria.setAttribute(new AttributeInfo(attrName));		
            sysIdCriteria.setValue("");
            sysIdCriteria.setOperator(FilterOperator.EQUAL);
            grpCriteria.addFilter(sysIdCriteria);
            filter.setFilterCriteria(grpCriteria);
                
        } else {
            
            String attrName = "DeviceIP";
            FilterValueCriteria<String> ipCriteria = new FilterValueCriteria();
            AttributeInfo attr = new AttributeInfo(attrName);
            attr.setName("Device IP");
            attr.setType(DataType.IP.value());
            ipCriteria.setAttribute(new AttributeInfo(attrName));		
            ipCriteria.setValue("192.168.1.45");
            ipCriteria.setOperator(FilterOperator.EQUAL);
            grpCriteria.addFilter(ipCriteria);
            filter.setFilterCriteria(grpCriteria);
            
        }
                
        return filter;
    }

    /**
     * Returns null when no editor is shown; otherwise it applies pending edits and returns the
     * editor's top-level criteria group.
     */
    public FilterCriteriaGroup getFilterData() {
        if (showAddFilter) {
            return null;
        }
        filterview.filterApply();
        return (FilterCriteriaGroup) filterview.getValue().getFilterCriteria();
    }
    
    public AbstractPresentation<?> getPresentation() {
        return fp;
    }
    
    /**
     * Rebuilds the table rows from the rule's OIDs, looking them up by ID in the DSI service with
     * the OID, name and MIB name attributes. Rows follow the order the service returns, and an OID
     * with no match adds no row.
     */
    private void loadEventDefsTable() {
        eventDefEntries = Lists.newArrayList();
        if (eventDefData != null && CollectionUtils.isNotEmpty(eventDefData.getNotificationOids())) {            
            List<String> attribs = Lists.newArrayList();
            attribs.add("EventDefinition_NotificationOID");
            attribs.add("EventDefinition_Name");
            attribs.add("EventDefinition_MibName");           
            ReturnParams retParams = ServiceFactory.get(IDSIService.class).getEntitiesByID("EventDefinition", attribs, eventDefData.getNotificationOids());
            List<BeanEntity> beans = retParams.getResults(); 
            if (CollectionUtils.isNotEmpty(beans)) {
                for (BeanEntity bean : beans) {
                    eventDefEntries.add(
                            new EventTableEntry(bean.getValue("EventDefinition_NotificationOID"),
                                    bean.getValue("EventDefinition_Name"),
                                    bean.getValue("EventDefinition_MibName")));
                }
            }
        }
    }
    
    private void buildEventsTable() {
        // Six rows per page in either table variant.
        int PAGE_SIZE = 6;

        if (readOnly) {
            eventsTable = Component.table().bean("actionsTable").sort(true)
                    .column("eventDefName", msg.get(VIEW_MSG_CAT, "tableColEventDef"))
                    .column("mibName", msg.get(VIEW_MSG_CAT, "tableColMibName"))
                    .column("eventDefOid", msg.get(VIEW_MSG_CAT, "tableColNotifOID"))
                    .modelEL(EL.get(accessor, "eventDefEntries"))
                    .paginated(PAGE_SIZE)
                    .style(SkinType.DEFAULT);
        } else {
            // Editable rules get an extra action column with a delete button wired to tableAction.
            eventsTable = Component.table().bean("actionsTable").sort(true)
                    .column("eventDefName", msg.get(VIEW_MSG_CAT, "tableColEventDef"))
                    .column("mibName", msg.get(VIEW_MSG_CAT, "tableColMibName"))
                    .column("eventDefOid", msg.get(VIEW_MSG_CAT, "tableColNotifOID"))                    
                    .column("eventDefOid",
                            MessageFactory.get("tablecolumn.action"),
                            UserColumnFunctions
                            .cellButtons(EL.get(accessor, "tableAction"), UserColumnFunctions.TableCellButton.CellButton.DELETE))
                    .modelEL(EL.get(accessor, "eventDefEntries"))
                    .paginated(PAGE_SIZE).style(SkinType.DEFAULT);
        }
        
    }
    
    /**
     * Reads the clicked button and row from the request parameters. A missing or unknown actionId
     * makes Enum.valueOf throw, and a non-numeric rowIndex throws NumberFormatException. The row
     * index is used directly as an index into eventDefEntries.
     */
    public void tableAction(final ActionEvent e) {
        final UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
        switch (buttonClicked) {
            case DELETE:
                EventTableEntry removedEntry = eventDefEntries.remove(rowIndex);
                ruleData.getEventDef().getNotificationOids().remove(removedEntry.eventDefOid);
                eventDefsList.remove(removedEntry.eventDefOid);
                updateEventsListState();
                // After the last event is removed, criteria on event-specific attributes are
                // stripped from the filter.
                if (eventDefsList.isEmpty()) removeVarBindFilterCriteria();
                // The editor is rebuilt only when zero or one event is left. For example, going
                // from three to two changes nothing, while going from two to one rebuilds it with
                // the remaining event's specific attributes.
                if(eventDefsList.isEmpty() || eventDefsList.size() == 1){
                 updateFilterPanel(getEventDefBeanInfo(ruleCategory, ruleType, eventDefsList), filterview.getValue());
                }
                break;
            default:
                break;
        }
    }
    
    public List<EventTableEntry> getEventDefEntries() {
        return eventDefEntries;
    }
    
    public boolean isPopupPanelVisible() {
        return popupPanelVisible;
    }
    
    /**
     * Handles selections and the closing of the event popup.
     */
    @Override
    public void selectionApplied(EntitySelectionEvent event) {

        if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI || event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
            List<BeanEntity> beans = event.getSelection();
            if (CollectionUtils.isNotEmpty(beans)) {
                List<String> selectedOids = ruleData.getEventDef().getNotificationOids();
                // If the rule has no OID list yet, a new one is made and also assigned to
                // eventDefsList, so both refer to the same list.
                if (selectedOids == null) {
                    selectedOids = Lists.newArrayList();
                    eventDefsList = selectedOids;
                }
                ruleData.getEventDef().setNotificationOids(selectedOids);                
                for (BeanEntity entity : beans) {
                    String name = entity.getAttribute("EventDefinition_Name").getValue();
                    String oid = entity.getAttribute("EventDefinition_NotificationOID").getValue();
                    String mibName = entity.getAttribute("EventDefinition_MibName").getValue();
                    EventTableEntry entry = new EventTableEntry(oid, name, mibName);
                    // Entries are equal by OID, so a definition already in the table is skipped
                    // and its OID is not added twice.
                    if (!eventDefEntries.contains(entry)) {
                        selectedOids.add(oid);                    
                        eventDefEntries.add(entry);
                        eventsAdded =  true;
                    }
                }
            }
        }
        // A closing action hides the popup. If anything was added, the flags are recomputed and
        // event-specific criteria are stripped. With exactly one event selected, the editor is
        // rebuilt with that event's attributes; for example, a first pick of one event exposes its
        // specific attributes, while adding a second keeps only the common set.
        if (event.getType().isClosingAction()) {
            popupPanelVisible = false;
            if (eventsAdded) {
                updateEventsListState();
                removeVarBindFilterCriteria();
                if(eventDefsList.size() == 1) {
                    updateFilterPanel(getEventDefBeanInfo(ruleCategory, ruleType, eventDefsList), filterview.getValue());
                }
            }
        }
     
    }

    /**
     * Asks the service for the attribute set of this category and type. An empty list or more than
     * one definition passes null, so only common attributes come back; exactly one passes its OID.
     */
    private BeanInfo getEventDefBeanInfo(EventRuleCategory ruleCategory, EventRuleType ruleType,
            List<String> eventDefList) {
        BeanInfo beanInfo = null;
        if (CollectionUtils.isEmpty(eventDefList) || (eventDefList.size() > 1)) {
            beanInfo = ServiceFactory.get(IEventRulesService.class).getEventDefBeanInfo(ruleCategory, ruleType,
                    null);
        } else {
            beanInfo = ServiceFactory.get(IEventRulesService.class).getEventDefBeanInfo(ruleCategory, ruleType,
                    eventDefList.get(0));
        }
        // remove NotificationOID from the Filter Conditions panel
        Map<String, AttributeInfo> revisedAttributes = Maps.newHashMap();
        for (AttributeInfo attrInfo : beanInfo.getAttributes().values()) {
            if (!attrInfo.getAttrName().equals("NotificationOID")) {
                revisedAttributes.put(attrInfo.getAttrName(), attrInfo);
            }
        }
        beanInfo.setAttributes(revisedAttributes);
        return beanInfo;
    }

    /**
     * Makes the same service query with no event definition to get the common attributes. The
     * NotificationOID-free map goes into commonBeanInfo and the names are returned; a null answer
     * leaves commonBeanInfo unchanged and yields an empty list.
     */
    private List<String> getCommonEventAttributes() {
        List<String> attrList = Lists.newArrayList();
        Map<String, AttributeInfo> attrMap = Maps.newHashMap();
        BeanInfo beanInfo = ServiceFactory.get(IEventRulesService.class).getEventDefBeanInfo(ruleCategory, ruleType,
                null);
        if (beanInfo != null) {
            commonBeanInfo = beanInfo;
            for (AttributeInfo attrInfo : beanInfo.getAttributes().values()) {
                if (!attrInfo.getAttrName().equals("NotificationOID")) {
                    attrList.add(attrInfo.getAttrName());
                    attrMap.put(attrInfo.getAttrName(), attrInfo);
                }
            }
            commonBeanInfo.setAttributes(attrMap);
        }
        return attrList;
    }

    /**
     * Applies pending edits and rebuilds the top-level group with the same operator, keeping
     * criteria whose attribute is common. For example, AND[Severity=…, someVarBind=…], where only
     * Severity is common, becomes AND[Severity=…]. Criteria of other types, such as nested groups,
     * have no attribute here and are kept whole.
     */
    private void removeVarBindFilterCriteria() {
        boolean hasVarBindAttrs = false;
        if (filterview != null && filterview.getValue() != null) {
            filterview.filterApply();
            FilterCriteriaGroup filterGroup = (FilterCriteriaGroup) filterview.getValue().getFilterCriteria();
            if (filterGroup != null) {
                List<FilterCriteriaBase> updatedCriteria = Lists.newArrayList();
                FilterCriteriaGroup updatedGroup = new FilterCriteriaGroup(filterGroup.getOperator());
                String criteriaAttr = null;
                for (FilterCriteriaBase criteria : filterGroup.getCriteriaList()) {
                    if (criteria.getType() == FilterCriteriaType.VALUE_CRITERIA) {
                        criteriaAttr = ((FilterValueCriteria) criteria).getAttribute().getAttrName();
                    } else if (criteria.getType() == FilterCriteriaType.DATE_RELATIVE_CRITERIA) {
                        criteriaAttr = ((FilterDateRelativeCriteria) criteria).getAttribute().getAttrName();
                    } else if (criteria.getType() == FilterCriteriaType.REFERENCE_CRITERIA) {
                        criteriaAttr = ((FilterReferenceCriteria) criteria).getAttribute().getAttrName();
                    } else if (criteria.getType() == FilterCriteriaType.SET_CRITERIA) {
                        criteriaAttr = ((FilterSetCriteria) criteria).getAttribute().getAttrName();
                    } else {
                        criteriaAttr = null;
                    }
                    if (criteriaAttr == null || commonEventAttributes.contains(criteriaAttr)) {
                        updatedCriteria.add(criteria);                            
                    } else {
                        if (!hasVarBindAttrs) hasVarBindAttrs = true;
                    } 
                }
                // The editor is rebuilt with the common attribute set in both branches; a new
                // filter is built only if something was dropped.
                if (hasVarBindAttrs) {
                    updatedGroup.setCriteriaList(updatedCriteria);
                    Filter filter = new Filter();
                    filter.setFilterCriteria(updatedGroup);
                    updateFilterPanel(commonBeanInfo, filter);                                       
                } else {
                    updateFilterPanel(commonBeanInfo, filterview.getValue());                    
                }                
            }
        } 
    }

    /**
     * Does nothing while no editor is shown. Otherwise it replaces the editor so that its
     * attribute list matches beanInfo, keeping the given filter value.
     */
    private void updateFilterPanel(BeanInfo beanInfo, Filter filter) {
        try {
            if (!showAddFilter) {
                filterview = AdvancedFilterView.getInstance(beanInfo);            
                filterview.buttonsRendered(false);
                filterview.setValue(filter);
                filterViewPanel.clear();
                filterViewPanel.add(filterview.getComponent());
                filterViewPanel.build();
                // The warning appears whenever the editor is rebuilt while more than one event is
                // listed, whether or not any criterion was actually removed.
                if (multipleEventDefs) {
                    Notify.getInstance().show(AlertType.WARN, "", "Since multiple events are specified, any event specific criteria have been removed from the Filter Conditions.");                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }

    /**
     * Recomputes the flags from eventDefsList: an empty or null list clears both flags, one entry
     * sets only eventDefsSpecified, and two or more set both.
     */
    private void updateEventsListState() {
        if (CollectionUtils.isNotEmpty(eventDefsList)) {
            eventDefsSpecified = true;
            if (eventDefsList.size() > 1) {
                multipleEventDefs = true;
            } else {
                multipleEventDefs = false;
            }
        } else {
            eventDefsSpecified = false;
            multipleEventDefs = false;
        }
    }
    
    /**
     * A row of the events table; equality and hash use only the OID, so name or MIB differences do
     * not make two rows distinct.
     */
    public static class EventTableEntry {
        
        String eventDefOid;
        String eventDefName;
        String mibName;

        EventTableEntry(String eventDefOid, String eventDefName, String mibName) {
            this.eventDefOid = eventDefOid;
            this.eventDefName = eventDefName;
            this.mibName = mibName;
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

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // The hash uses only the OID, with 0 for a null OID, which keeps it consistent with
            // equals.
            result = prime * result + ((eventDefOid == null) ? 0 : eventDefOid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            EventTableEntry other = (EventTableEntry) obj;
            if (eventDefOid == null) {
                if (other.eventDefOid != null) return false;
            } else if (!eventDefOid.equals(other.eventDefOid)) return false;
            return true;
        }
        
    }

}
