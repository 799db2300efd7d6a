/*
 * Shows a popup listing the actions that can run on the first selected entity, one tab per action
 * category, and then swaps itself for a task execution view for the chosen action. initDataModel
 * fills the category-to-actions map from IActionAssociationService, and getComponent turns that
 * map into tabs, a search toolbar and buttons. The tables and buttons are bound through EL
 * expressions keyed on CID, which the constructor registers this instance under. Row selection,
 * tab changes and search all change what getModel returns. onExecute hands the work to
 * NVThreadService, and renderView replaces the children of the stored root panel.
 */
package com.obviro.netview.app.action;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.redcell.interfaces.common.action.IActionAssociationService;
import com.obviro.redcell.interfaces.common.action.dto.ActionCategory;
import com.obviro.redcell.interfaces.common.action.dto.ActionItem;
import com.obviro.redcell.interfaces.common.action.dto.ActionTargetType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * ActionSelection. Provides a list model of Actions that may be executed on the
 * targeted entity type. Only actions that may be performed on the targeted type will be rendered.
 *
 */
public class ActionAssocSelection implements IAsyncComponent<UIComponent>, IPopupContext, RowSelectionListener, IAsyncView<AsyncWrapper<Boolean>>, ISearchListener {
   
    /**
     * Registry key named by every EL binding in the view, such as the model, selected,
     * buttonTitle, executing and status expressions and the tab, execute and close listeners.
     */
    static final String CID = "ActAssSelCnt";
    /**
     * Message category passed with a numeric index to msg.get for all texts in this view.
     */
    static final String MSG_CAT = "action.select";
    
    
    
    /**
     * Category name (the ActionCategory string) mapped to its actions; it stays null when nothing
     * was fetched, and getComponent treats that as "no actions".
     */
    Map<String, List<ActionItem>> model;
    IDataSourceHandler<List<BeanEntity>> handler;
    IPopupPanel<?, ?> popup;
    IActionAssociationService as;
    IMessages msg;
    /**
     * Tab index mapped to category name, filled in ActionCategory.values() order so onTabChange
     * can turn the new tab index back into a model key.
     */
    String []tabRef;
    String currentTab;
    ActionItem currentSelection;
    HtmlPanelGroup root;
    /**
     * Category name mapped to its table builder, kept so search can clear that table's row
     * selection.
     */
    Map<String, BeanTableBuilder> tables;
    boolean isExecuting;
    /**
     * When not null, it replaces the current tab's list in getModel; tab changes and clearing the
     * search reset it to null.
     */
    List<ActionItem> searchResults;
    
    ActionAssocSelection(IDataSourceHandler<List<BeanEntity>> handler){
        as = ServiceFactory.get(IActionAssociationService.class);
        msg = MessageFactory.load("localization.rctask");
        this.handler = handler;
        ComponentRegistry.register(CID, this);
    }
    
    public static ActionAssocSelection create(IDataSourceHandler<List<BeanEntity>> handler){
        return new ActionAssocSelection(handler);
    }
    
    public static String getIcon(){
        return MessageFactory.load("localization.rctask").get("action","execute.icon");
    }
    
    @Override
    public String getLoadingText() {
        return msg.get(MSG_CAT,5);
    }

    @Override
    public void initDataModel() {
        try {
            // Only the first selected entity is used; an empty selection throws here and the catch
            // below swallows it, leaving model null.
            BeanEntity entity = handler.getCurrentSelection().get(0);

            // Equipment groups get every action, already grouped by the service, so the keys are
            // just copied as strings; an empty or null result leaves model null.
            if("RC_EquipmentGroup".equals(entity.getEntityType())){
                Map<ActionCategory, List<ActionItem>> results = as.fetchViewItemsAll();
                if(results != null && !results.isEmpty()){
                    model = Maps.newHashMap();
                    
                    for(ActionCategory ac : results.keySet())
                        model.put(ac.toString(), results.get(ac));
                }
                
                // Returns early so init is not run for the group case.
                return;
            }


            List<ActionItem> items;
            if(entity.getEntityType().contentEquals(ActionTargetType.EQUIPMENT_MGR.entityType())){
                items = as.fetchViewItemsByOwnerModel(entity.getValue("RedCell.Config.EquipmentManager_Owner"), entity.getValue("RedCell.Config.EquipmentManager_Model"));
            } else {
                String entityType = entity.getEntityType();
                String commonType = null;
                String parentOid = null;

                // Port, Interface and Card each read their own common type and entity name
                // attributes; any other type leaves both values null before the service call.
                switch(entityType){
                    case "Port": commonType = entity.getValue("RedCell.Config.Port_CommonType"); 
                                                parentOid = entity.getValue("RedCell.Config.Port_EntityName");
                                                break;
                    case "Interface": commonType = entity.getValue("RedCell.Config.Interface_CommonType");
                                                parentOid = entity.getValue("RedCell.Config.Interface_EntityName");
                                                break;
                    case "Card": commonType = entity.getValue("RedCell.Config.Card_CommonType");
                                                parentOid = entity.getValue("RedCell.Config.Card_EntityName");
                                                break;
                }

                items = as.fetchViewItemsByParentType(entityType, parentOid, commonType);
            }

            // An empty or null list skips init, so model stays null and getComponent shows the
            // error.
            if(CollectionUtils.isNotEmpty(items))
                init(items);
        } catch(Throwable t){
            // Any failure is only printed; the popup then reacts to whatever model holds.
            t.printStackTrace();
        }
    }
    
    /**
     * Groups actions by category string and creates each list the first time its category appears.
     * For example, A and B in CONFIG plus C in another category give two keys, with [A, B] under
     * CONFIG.
     */
    private void init(List<ActionItem> actions){
        if(model == null)
            model = Maps.newHashMap();
        
        for(ActionItem a : actions){
            if(!model.containsKey(a.getCategory().toString()))
                model.put(a.getCategory().toString(), Lists.<ActionItem>newArrayList());
            
            model.get(a.getCategory().toString()).add(a);
        }
    }

    @Override
    public UIComponent getComponent() {
        // Nothing to show, so the popup is closed with an error and an empty text component is
        // returned; setPopupReference must already have been called.
        if(model == null){
            popup.close();
            Notify.getInstance().error(msg.get(MSG_CAT,0));
            return Component.text().build();
        }
        
        PanelBuilder root = Component.panel().styleCSS("min-width:700px;max-width:800px;");
        TabSetBuilder tabSet = Component.tabset().tabChangeListener(EL.get(CID,"onTabChange"));
        int idx = 0;
        
        // The array has one slot per model key. Walking the enum rather than the map makes the tab
        // order follow the enum declaration order.
        tabRef = new String[model.keySet().size()];
        for(ActionCategory ac : ActionCategory.values()){
            if(model.containsKey(ac.toString())){
                tabRef[idx] = ac.toString();
                
                // The first category present becomes the active tab, matching the tab the tabset
                // shows first.
                if(idx == 0)
                    currentTab = ac.toString();
                
                ++idx;
                tabSet.add(this.buildTable(ac, model.get(ac.toString())));
            }
        }
            
        
        root.add(tabSet);
        // The search box calls back into searchAction and searchClearAction on this instance.
        root.add(Component.panel().styleCSS("margin-bottom:4px;").add(TableToolbar.create("aaselTtb").addSearch(this).getComponent()));

        // Continue stays disabled until a row is selected, its label follows the active tab, and
        // the status text is shown while executing is true.
        root.add(
            Component.buttonGroup() 
                .enabledTopBorderLine(true)
                .addButton(
                    Component.button(ButtonType.CONTINUE)
                        .actionListener(EL.get(CID,"onExecute"))
                        .ve("disabled", EL.not(CID,"selected"), Boolean.class)
                    .ve("value", EL.get(CID,"buttonTitle"), String.class))
                .addButton(
                        Component.button(ButtonType.CLOSE)
                            .actionListener(EL.get(CID, "onClose"))
                    )
                .addStatus(EL.get(CID,"executing"), EL.get(CID,"status")));
        // Kept so renderView can clear its style and replace its children later.
        this.root = (HtmlPanelGroup) root.build();
        return this.root;
    }
    
    public boolean isExecuting(){
        return isExecuting;
    }
    
    public String getStatus(){
        // The CONFIG tab gets its own status message; every other category shares one.
        if(ActionCategory.CONFIG.toString().equals(currentTab))
            return msg.get(MSG_CAT, 2);
        else 
            return msg.get(MSG_CAT, 4);
    }
    
    public String getButtonTitle(){
        if(ActionCategory.CONFIG.toString().equals(currentTab))
            return msg.get(MSG_CAT, 1);
        else 
            return msg.get(MSG_CAT, 7);
    }
    
    public boolean isSelected(){
        return currentSelection != null;
    }
    
    /**
     * Clears the selection and search so the Continue button disables and getModel returns the new
     * tab's full list.
     */
    public void onTabChange(TabChangeEvent e){
        currentTab = tabRef[e.getNewTabIndex()];
        currentSelection = null;
        searchResults = null;
    }
    
    private UIComponent buildTable(ActionCategory ac, List<ActionItem> items){
        // Sorts by name in place, so the list held in model is reordered too.
        Collections.sort(items, new AlphaComparator<ActionItem>(){
            @Override
            protected String getValue(ActionItem obj) {
                return obj.getName();
            }
        });
        
        if(tables == null)
            tables = Maps.newHashMap();
        
        // Every table binds to the same model EL, so whichever table is visible shows the list
        // that getModel returns for currentTab.
        BeanTableBuilder table = Component.table()
                .bean(ac.name()+"Tbl")
                .style(SkinType.SIMPLE_CLEAN_NO_HEADER)
                .column("name", "Name")
                .scrollable(390)
                .modelEL(EL.get(CID,"model"))
                .multiSelection(false)
                .rowSelectListener(this)
                .sort(false);
        
        tables.put(ac.toString(), table);
        
        return Component.tab().label(ac.name())
                .add(Component.panel().styleClass("panelActionSel")
                .add(table))
                .build();
    }
    
    public List<ActionItem> getModel(){
        // Search results win over the tab list. For example, after searching "ping" on CONFIG,
        // only the matching CONFIG actions are returned until the search is cleared or the tab
        // changes.
        if(searchResults != null)
            return searchResults;
        
        return model.get(currentTab);
    }
    
    public void onClose(ActionEvent e){
        popup.close();
    }
    
    public void onExecute(ActionEvent e){
        // Sets the flag first so the status shown by isExecuting appears while the task is queued.
        isExecuting = true;
        NVThreadService.asyncSubmit(this, AsyncWrapper.create(true));
        
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    @Override
    public void rowSelectionChange(SelectionEvent e) {
        // The row index points into getModel, so during a search it indexes the filtered list; -1
        // or an index past the end clears the selection.
        if(e.getSelectedRow() > -1 && e.getSelectedRow() < getModel().size())
            currentSelection = getModel().get(e.getSelectedRow());
        else 
            currentSelection = null;
    }

    @Override
    public void onAsyncExecute(AsyncWrapper<Boolean> userObject) {
        // Only waits 100 ms; an interrupt is printed and ignored.
        try { Thread.sleep(100); } catch(InterruptedException e){ e.printStackTrace(); }
    }

    @Override
    public void renderView(AsyncWrapper<Boolean> userObject) {
        try {
            // Loads the RC-TaskDef entity by the selected action's OID; currentSelection is
            // expected to be set because Continue is disabled without it.
            BeanEntity task = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null, currentSelection.getActionOid());
            // The task view receives the whole current selection from the handler, not only the
            // first entity.
            DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(handler.getCurrentSelection(), task);
            
            popup.setTitle(msg.get(MSG_CAT, 6, currentSelection.getName()));
            taskView.setPopupReference(popup);
            taskView.initDataModel();
            // Clears the width limits set in getComponent so the task view can size itself.
            root.setStyle("");
            root.getChildren().clear();
            root.getChildren().add(taskView.getComponent());

            // Recenters the popup because its size changes with the new content.
            popup.resetToCenterPosition();

        } catch(Throwable t){
            // Any failure is shown to the user with the exception's message and printed.
            Notify.getInstance().error(t.getMessage());
            t.printStackTrace();
        }
    }

    @Override
    public void searchAction(String search) {
        final String searchTxt = search;
        // apply returns an item whose name contains the search text, ignoring case, and null
        // otherwise; a null search text matches nothing.
        searchResults = Functions.foreach(model.get(currentTab), new IFunction<ActionItem, ActionItem>(){
            @Override
            public ActionItem apply(ActionItem input) {
                if(searchTxt != null && input.getName().toLowerCase().contains(searchTxt.toLowerCase()))
                    return input;
                
                return null;
            }}, true);
        
        // The old row selection would point into the unfiltered list, so it is cleared.
        if(tables.containsKey(currentTab))
            tables.get(currentTab).selectionManager().clear();
    }

    @Override
    public void searchClearAction() {
        searchResults = null;
        // The old selection would point into the filtered list, so it is cleared here too.
        if(tables.containsKey(currentTab))
            tables.get(currentTab).selectionManager().clear();
    }
}
