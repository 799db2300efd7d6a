/*
 * Manages the deploy targets for an OS image or configlet deployment: a paged table of
 * DeployTarget rows with a per-row delete, plus add-equipment, add-group and remove-all buttons.
 * getComponent must run before either add action, because it builds the entity selector and popup
 * that those actions drive. An add action disables the editor, configures the selector and sets a
 * flag that makes the popup render. selectionApplied then passes the selected entity IDs to the
 * data handler, and on a closing event it clears the flag and re-enables the editor. Removals
 * change tableModel in place and are reported to the same data handler.
 */
package com.obviro.netview.app.netrestore.deploy;

import com.obviro.ddi.deploy.model.DeployTarget;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.container.ContainerMembershipPanel;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class DeployGeneralTargets implements ICustomComponent<UIComponent>, IEntitySelectorListener {
    
    private static final String VIEW_MSG_CAT = "deploy.osImage.target";
    
    private static final int PANEL_HEIGHT = 255;
    
    private static Log LOG = Logger.getLogger(ContainerMembershipPanel.class);
    
    private IMessages msg;
    private String accessor;
    private PanelBuilder tablePanel;
    /**
     * Holds the caller's list by reference. removeAll and the row delete change it in place, and
     * setTargets replaces it.
     */
    private List<DeployTarget> tableModel;
    private BeanTableBuilder table;    
    private IDeployImageDataHandler dataHandler; 
    private IEditorStateController editorController;
    private IDeployType deployType;
    
    /**
     * These flags decide which branch of selectionApplied handles an event, and through
     * isPopupVisible they decide whether the popup renders.
     */
    private boolean isAddingEquipmentTargets = false;
    private boolean isAddingGroupTargets = false;
    
    private EntitySelectionView.EntitySelectionViewBuilder targetSelector;    
    private SimplePopupBuilder pp;
    
    /**
     * Driver ID used as the owner value in the equipment filter. While it is null, both add
     * buttons are disabled.
     */
    private String osImageDriverID;

    public DeployGeneralTargets(){
    	msg = MessageFactory.loadByType("NR_Archive");
    }    
    
    public DeployGeneralTargets(String accessor,IDeployType deployType,
    		List<DeployTarget> targetEntities, IDeployImageDataHandler dataHandler, IEditorStateController editorController){
    	this();
    	this.accessor = accessor;
    	this.deployType = deployType;
    	this.tableModel = targetEntities; 
    	this.dataHandler = dataHandler;  
    	this.editorController = editorController;
    }
    
    /**
     * targetSelector is built in getComponent, so that must run first. Equipment candidates are
     * narrowed by the owner filter from getTypedFilter. The flag is set before loadModel so the
     * popupVisible binding is true on the next render.
     */
    public void addEquipmentAction(ActionEvent event) {
    	
    	editorController.setState(IEditorStateController.STATE.DISABLED);
    	targetSelector.entityType("EquipmentManager");    	
    	//populate our filter
    	targetSelector.filter(this.getTypedFilter());
    	//keep track of our entities so we can avoid re-adding them.
    	targetSelector.currentSelection(getCurrentOIDs());    	
    	isAddingEquipmentTargets = true;
    	targetSelector.loadModel();
    }
    
    /**
     * Same flow as addEquipmentAction but for equipment groups, and no filter is set on the
     * selector here.
     */
    public void addGroupAction(ActionEvent event) {
    	
		editorController.setState(IEditorStateController.STATE.DISABLED);
		targetSelector.entityType("RC_EquipmentGroup");    	
    	//keep track of our entities so we can avoid re-adding them.
		targetSelector.currentSelection(getCurrentOIDs());
    	isAddingGroupTargets = true;
    	targetSelector.loadModel();
    }
       
    
    private BeanTableBuilder buildTable(){
        
    	 // Column keys are DeployTarget property names. Rows come from the membersModel property
    	 // under the accessor, which returns a copy of tableModel.
    	 BeanTableBuilder table = Component.table()
    			 .bean("DeployMemsTable")
    			 .defaultSortColumn("name")
    			 .column("entityID",msg.get(VIEW_MSG_CAT,"entityNameCol"),UserColumnFunctions.summary())
    			 .column("softVersion",msg.get(VIEW_MSG_CAT,"entitySoftwareVersion"),125)
    			 .column("firmVersion",msg.get(VIEW_MSG_CAT,"entityHardwareVersion"),125);
    	
    	 //for deploy image add the 1 additional col for status.
    	 if(deployType == IDeployType.IMAGE){
    		 table.column("status",msg.get(VIEW_MSG_CAT,"entityStatus"),new StatusColFunction(),75);
    	 }
    	
    	 // The Action column's DELETE button invokes tableAction under the accessor. Configlet
    	 // deployments show 10 rows per page, and every other type shows 6.
    	 table.column("entityID","Action",UserColumnFunctions.cellButtons(EL.get(accessor,"tableAction"), 
                	UserColumnFunctions.TableCellButton.CellButton.DELETE),75)
                .modelEL(EL.get(accessor,"membersModel"))
                .paginated((deployType == IDeployType.CONFIGLET) ? 10 : 6);
    	table.style(SkinType.DEFAULT);  	 
                        
        return table;
    }
    
    
    /**
     * Status cell that draws a small green chart whose value and title come from the support and
     * supportTitle properties of the cell's EL value. For example, an EL value X binds to
     * #{X.support} and #{X.supportTitle}.
     */
    static class StatusColFunction extends ColumnFunctions.ColumnView {
    	private static final String VALUE_GROUP = "#{%s.support}"; 
        private static final String TITLE_GROUP = "#{%s.supportTitle}";
      
        protected StatusColFunction() {
            super(1); // support only singular
        }

        @Override
        public UIComponent apply(ColumnDescriptor column) {
        	return Component.miniChart(60,10) // build the chart
        	.ve("value", String.format(VALUE_GROUP, getELValue(column,true)), Double.class)
        	.ve("title", String.format(TITLE_GROUP, getELValue(column,true)),String.class)
        	.hideTitleValue()
        	.color(WebColor.GREEN)
        	.build();
        }
    }
    
    
    public UIComponent getComponent() {
        
    	// The panel is kept across calls and its table is replaced on each call.
    	if(tablePanel == null)tablePanel = Component.panel().retain();        
        table = buildTable();
        tablePanel.clear().add(table);
		
		// Registering this object as the listener routes selection events to selectionApplied.
		targetSelector = Component.entitySelectionPanel("EquipmentManager")
				.listener(this)
				.multiSelect(true)//allow multi-select
				.usedInPopup(true) ;

		// The popup renders only while an add flag is set, read through isPopupVisible via the
		// popupVisible binding.
		pp = Component.simplePopup(null)				
		.ve("rendered", EL.get(accessor,"popupVisible"), Boolean.class)
		.body(targetSelector);			
									
		// The table area is held at the fixed PANEL_HEIGHT, and the title buttons sit above the
		// retained table panel.
		return Component.panel().add(pp)
		.add(Component.panel()
				.style().height(PANEL_HEIGHT)
					.end()
			.add(Component.panel()
				 .add(Component.panelSection()	
						 .heading(msg.get(VIEW_MSG_CAT,"title"))
						 .items()
							 .add(this.getPanelButtons())
							 .end()
						 .add(tablePanel)))
			.add(Component.panel().ve("rendered", EL.get(accessor,"popupVisible"), Boolean.class)))
			
		.build();
    }
    
    /**
     * Returns a new list of entity IDs in table order. A null or empty model gives an empty list.
     */
    private List<String> getCurrentOIDs(){
    	
    	List<String> currentOIDs = Lists.newArrayList();
    	
    	if(CollectionUtils.isNotEmpty(tableModel)){
    		for(DeployTarget pojo : tableModel){
    			currentOIDs.add(pojo.getEntityID());
    		}    		
    	}
    	
    	return currentOIDs;
    }   
    
    public String getIcon() {
        return "/images/application/managedequipment.png";
    }
    
    public List<DeployTarget> getMembersModel() {
        // Returns a copy, so the table cannot change tableModel through this getter; a null
        // tableModel gives an empty list.
        if (tableModel == null) {
            return Lists.newArrayList();
        }
        return Lists.newArrayList(tableModel);
    } 
       
    /**
     * Applies the same mapping as getCurrentOIDs to the entities chosen in the selector.
     */
    private List<String> getOIDs(List<BeanEntity> beans){
    	
    	List<String> oids = Lists.newArrayList();


    	if(CollectionUtils.isNotEmpty(beans)){
    		for(BeanEntity bean : beans){
    			oids.add(bean.getEntityID());
    		}    		
    	}
    	
    	return oids;
    	
    }
    
    /**
     * Both add buttons share the addTargetButtonDisabled binding, so they are enabled and disabled
     * together. Remove-all follows removeAllButtonDisabled.
     */
    private UIComponent getPanelButtons() {
    	return Component.panel()  
    	.add(Component.buttonGroup() 
		.addTitleButton(msg.get(VIEW_MSG_CAT,"addEquipmentBtn"), true, EL.get(accessor,"addEquipmentAction"), null)
		.ve("disabled", EL.get(accessor, "addTargetButtonDisabled"), Boolean.class)
		.end()
		.addTitleButton(msg.get(VIEW_MSG_CAT,"addGroupBtn"), true, EL.get(accessor,"addGroupAction"), null)
		.ve("disabled", EL.get(accessor, "addTargetButtonDisabled"), Boolean.class)
		.end()
		.addTitleButton(msg.get(VIEW_MSG_CAT,"removeAllBtn"), true,EL.get(accessor, "removeAllAction"), null)//action					
		.ve("disabled", EL.get(accessor, "removeAllButtonDisabled"), Boolean.class)
		.end())             
		.build();
    }
    
    private Filter getTypedFilter(){

    	// Starts from the default equipment manager filter each time, so owner criteria do not
    	// pile up across calls.
    	IFilterService filterService = ServiceFactory.get(IFilterService.class);
    	Filter filter = filterService.getDefaultFilter("EquipmentManager");
    	
    	//add a filter condition so that only equipment managers
    	//owned by the selected os driver are offered
    	FilterCriteriaBase criteria = filter.getFilterCriteria();
    			    	
    	// Only when the criteria form a group is a hidden EQUAL criterion on the owner attribute
    	// appended, with osImageDriverID as its value. Any other criteria shape is returned
    	// without the owner condition.
    	if(criteria instanceof FilterCriteriaGroup){
    		FilterCriteriaGroup group = (FilterCriteriaGroup) criteria;
            AttributeInfo attr = NVManager.getInstance().getBeanInfo("EquipmentManager")
                    .getAttribute("RedCell.Config.EquipmentManager_Owner");            
	    	FilterValueCriteria<String> ownerCriteria =  new FilterValueCriteria<String>();
	    	ownerCriteria.setAttribute(attr);  //define which field to filter for
	    	ownerCriteria.setOperator(FilterOperator.EQUAL);//how to filter
	    	ownerCriteria.setValue(this.osImageDriverID);//the actual value
	    	ownerCriteria.setProperty(FilterCriteriaProperty.HIDDEN);//dont show this to user
	    	group.getCriteriaList().add(ownerCriteria); //add to list of other criteria
    	}
    
    	return filter;
    }

    
    //ATTRIBUTES


    public boolean isAddTargetButtonDisabled() {
    	
    	// Adding stays blocked until setDriverIDForTargetFilter has supplied a non-null driver ID.
    	return osImageDriverID == null;
    }
    
    public boolean isEquipmentPopupVisible() {
    	return isAddingEquipmentTargets;
    }
    
    public boolean isGroupPopupVisible() {
    	return isAddingGroupTargets;
    }
    
    public boolean isPopupVisible() {
    	// Backs the popupVisible EL binding used in getComponent.
    	return isEquipmentPopupVisible() || isGroupPopupVisible();
    }

    
    public boolean isRemoveAllButtonDisabled() {
    	
    	return tableModel == null || tableModel.isEmpty();
    }
    
    
    //ACTIONS   
   
    private void removeAll() {
        // A null model becomes an empty list so clear can run. A non-null list is cleared in
        // place, which also empties the list the caller handed over.
        if (tableModel == null) {
            tableModel = Lists.newArrayList();
        }
        tableModel.clear();
        // The data handler is notified even when the list was already empty.
        dataHandler.targetsAllRemoved();
    }
        
    public void removeAllAction(ActionEvent event) {

        removeAll();
    }
    
    //SELECTOR EVENTS

	public void selectionApplied(EntitySelectionEvent event) {

		// Any exception inside is printed and swallowed, so a failure partway leaves the flags and
		// editor state as they were at that point.
		try
		{						
		// The equipment flag is tested first, so if both flags were set only the equipment branch
		// would run.
		if(isEquipmentPopupVisible()){
						
		    if((event.getType() == EntitySelectionEvent.Type.SELECT_MULTI) || (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE)){
		    			    	
		    	List<BeanEntity> beans =  event.getSelection();
		    	
		    	if(CollectionUtils.isNotEmpty(beans)){
		    		Collection<String> oids = getOIDs(beans);				    		
		    		// The equipment branch passes true and the group branch passes false, which
		    		// lets the handler tell the two kinds of selection apart.
		    		dataHandler.targetsAdded(true,oids);   		
		    	}
		    }
		    		    
		    // This check is separate from the selection check above, so the flag and editor reset
		    // only on a closing event, not after each selection.
		    if(event.getType().isClosingAction()){
		    	//reset our flags
		    	isAddingEquipmentTargets = false;
		        //re-enable the editor
	    		editorController.setState(IEditorStateController.STATE.ENABLED);
		    }
		} 
		else if(isGroupPopupVisible()){
			if((event.getType() == EntitySelectionEvent.Type.SELECT_MULTI) || (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE)){
		    			    	
		    	List<BeanEntity> beans =  event.getSelection();
		    	
		    	if(CollectionUtils.isNotEmpty(beans)){
		    		Collection<String> oids = getOIDs(beans);				    		
		    		dataHandler.targetsAdded(false,oids);   		
		    	}
		    }
		    		    
		    if(event.getType().isClosingAction()){
		    	//reset our flags
		    	isAddingGroupTargets = false;
		        //re-enable the editor
		    	editorController.setState(IEditorStateController.STATE.ENABLED);
			    }
			
		}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setDriverIDForTargetFilter(String driverID)
	{
		// The effect is the same as always assigning driverID. A null argument clears the ID,
		// which disables the add buttons.
		if((this.osImageDriverID == null) || (!this.osImageDriverID.equals(driverID))){
			this.osImageDriverID = driverID;
		}
		
	}
	    
    public void tableAction(ActionEvent e){
 		
		try{
			// A missing or unknown actionId, or a non-numeric rowIndex, throws here and is only
			// logged by the outer catch.
			UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			
			switch(buttonClicked){//cant get our SPO instance by rowindex alone, since sorting could be applied. 
				case DELETE:
					
					 try{
		    				// rowIndex is used directly as an index into tableModel. An
		    				// out-of-range index throws, and the inner catch reports it to the
		    				// user through Notify.
		    				if(CollectionUtils.isNotEmpty(tableModel)) 
		    				{
		    					//get the entity from model and remove it, at provided index.
		    					DeployTarget deletedObj = tableModel.remove(rowIndex);
		    									    						
								// List.remove(int) returns null only when the stored element
								// itself was null.
								if(deletedObj != null)	{					
									//notify our data handler that we're removing 1
									dataHandler.targetsRemoved(Lists.newArrayList(deletedObj.getEntityID()));
								}
								else
								{
									Notify.getInstance().error("Unable to remove item due to internal model error. Please try again.");
								}
		    					
		    				}
		    			    				
                    } catch (Exception ex) {
                    	Notify.getInstance().error(ex.getMessage());
                    }
										 
				break;
				default:				
				
				break;	
			}
			
		}
		catch(Exception ex){
			LOG.error("Exception occured removing a row from the table:"+ex.getMessage());
		}		
    }

	/**
	 * Stores the list by reference without copying it. The next render reads it through
	 * getMembersModel.
	 */
	public void setTargets(List<DeployTarget> targets) {
		
		//refresh model
		this.tableModel = targets;
	}
    		
}
