/*
 * Edits either the port filter or the interface filter of a MonitorEntity in a bordered panel
 * built around an AdvancedFilterEditor. The filterType passed to create picks which filter is read
 * and written, and it also fills the title. The editor's own buttons are hidden, and this panel
 * adds its own save, delete and cancel buttons. Save and delete write to the model and then report
 * UPDATE to the owning IActionController, while cancel reports CANCEL. The owner hides the panel
 * in response to these calls. setModel must be called before the first getComponent, because
 * building the view reads the model's current filter.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterEditor;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterEditorListener;
import com.obviro.netview.ui.component.rc.filter.event.FilterEditorEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.MonitorEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class MonitorFilterPanel implements ICustomComponent<UIComponent>, IController, IFilterEditorListener {
	
	private static Log LOG = Logger.getLogger(MonitorFilterPanel.class);
	
	// EL name of this controller
	private static final String CONTROLLER = "monitorFilterView";
	
	static final String VIEW_MSG_CAT = "view.monitor.filter.edit";
	
	private PanelBuilder rootPanel;
	private IMessages msg;	
	private MonitorEntity model;
	
	private String panelTitle;
	
	IActionController<MonitorEntity> actionListener;

	private AdvancedFilterEditor filterview;
	/**
	 * Defaults to Port until initialize replaces it with the value passed to create.
	 */
	private String filterType = "Port";
	
	public static MonitorFilterPanel create(IActionController<MonitorEntity> actionListener, String filterType) {
		MonitorFilterPanel view = ComponentRegistry.register(CONTROLLER,
				new MonitorFilterPanel());
		view.initialize(actionListener, filterType);

		return view;
	}

	public String getPanelTitle() {
		return panelTitle;
	}

	/**
	 * Only stores the reference; the view built from an earlier model is not rebuilt.
	 */
	public void setModel(MonitorEntity model) {
		
		try {
			this.model = model;

		} catch (Throwable t) {
			LOG.error("Error setting model", t);
		}
		
	}
	public String getFilterType() {
		return filterType;
	}
	public void setFilterType(String type) {
		filterType = type;
	}
	public MonitorEntity getmodel() {
		return model;
	}
	
	@Override
	public UIComponent getComponent() {

		// The view is built once and cached, so a later change of model or filter type does not
		// change a panel that has already been built.
		if (rootPanel == null) {
			
			try {

				// An empty filter gets a new editor with a fixed name, and an existing filter is
				// opened for editing; in both cases the editor's buttons and info panel are
				// hidden.
				if (filterType.equals("Port")) {
					if (model.getPortFilter()==null) {
						filterview = AdvancedFilterEditor.createFilter(filterType,null, true);
						filterview.setFilterName("Port Filter");
						filterview.buttonsRendered(false);
						filterview.setHideInfoPanel(true);
					} 
					else {	
						filterview = AdvancedFilterEditor.editFilter(model.getPortFilter(), true);
						filterview.buttonsRendered(false);
						filterview.setHideInfoPanel(true);		
					}
				}
				else if (filterType.equals("Interface")) {
					if (model.getInterfaceFilter()==null) {
						filterview = AdvancedFilterEditor.createFilter(filterType,null, true);
						filterview.setFilterName("Interface Filter");
						filterview.buttonsRendered(false);
						filterview.setHideInfoPanel(true);
					} 
					else {	
						filterview = AdvancedFilterEditor.editFilter(model.getInterfaceFilter(), true);
						filterview.buttonsRendered(false);
						filterview.setHideInfoPanel(true);			
					}
				}
				// Any filterType other than Port or Interface leaves filterview null, so this call
				// throws and the catch below shows an error label instead.
				filterview.addListener(this);
				PanelBuilder filterPanel = Component.panel().styleCSS("overflow-y:auto; height:450px;")
					.add(filterview.getComponent());
				
				rootPanel = Component.panel().retain()
						.styleCSS("padding:5px; width:760px; height:500px")
						.border(Border.SOLID.rounded().color(WebColor.BLACK))
						.add((Component.text()).h3().ve("value", getEL("panelTitle"), String.class))
						.add(filterPanel)						
						.add(getButtonPanel());	
			
			} catch (Throwable e) {
				
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}	
		try {
			return rootPanel.build();
		}
		catch (Throwable t) {
			LOG.error("Error building edit panel", t);
		}
		// A build failure is logged and the caller gets null.
		return null;
	}
	@Override
	public String getELName() {
		return CONTROLLER;
	}
	/*
	 * Save changes to the filter and save the model
	 */
    public void saveAction(ActionEvent event) {
    			            
    	try {
    		// Takes the filter as edited, then gives it the fixed name for its type and an empty
    		// description before storing it on the model.
    		Filter f = filterview.getValue();

    		if (filterType.equals("Port")) {
    			f.setName("Port Filter");
    			f.setDescription("");
    			model.setPortFilter(f);
    		}
    		else if (filterType.equals("Interface")) {
    			f.setName("Interface Filter");
    			f.setDescription("");
    			model.setInterfaceFilter(f);
    		}           
            	
		    // update the table
		    if (actionListener!=null) {
		    	actionListener.invokeAction(IActionController.ACTION.UPDATE, model);
	    	}
    	}
    	catch (Throwable t) {
    		LOG.error("error saving filter", t);
    	}

    }
    /*
     * Set the filter to null in the model
     */
    public void deleteAction(ActionEvent event) {
    	// Removing the filter only clears it on the model, and the owner sees this through the
    	// same UPDATE callback as a save.
    	try {
    		if (filterType.equals("Port")) {
    			model.setPortFilter(null);
    		}
    		else if (filterType.equals("Interface")) {
    			model.setInterfaceFilter(null);
    		}
	    	
	    	// update the table
		    if (actionListener!=null) {
		    	actionListener.invokeAction(IActionController.ACTION.UPDATE, model);
	    	}
    	}
    	catch (Throwable t) {
    		LOG.error("error saving filter", t);
    	}
    }
    
	/*
	 * It is the responsibility of the owner to hide this panel
	 */
	public void cancelAction(ActionEvent event) {
        try {
        	if (actionListener!=null) {
        		actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
        	}
        } catch (Throwable t) {
        	LOG.error("Exception saving monitor", t);
        }
	}
	/**
	 * Registered as the editor's listener, but saving and cancelling are handled by this panel's
	 * own buttons, so these callbacks do nothing.
	 */
	@Override
	public void filterSaved(FilterEditorEvent fee) {
		
	}
	@Override
	public void filterCancelled() {
		
	}
	
	private String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}
	
	/**
	 * The delete button sits in the save group, and the cancel button is added after that group is
	 * closed.
	 */
	private ButtonGroupBuilder getButtonPanel() {
		
		return Component.buttonGroup().enabledTopBorderLine(false)
				.addSaveButton(getEL("saveAction"))
				.addButton(ButtonType.DEL,getEL("deleteAction"))
				.end()
				.addCancelButton(getEL("cancelAction")).noLeftMargin(true);

	}

	private void initialize(IActionController<MonitorEntity> actionListener, String filterType) {
		try {
			msg = MessageFactory.loadByType("PMMonitor");
			// The title is built from the filterType argument, so it agrees with the type set on
			// the next line.
			this.panelTitle = msg.fetch(VIEW_MSG_CAT+".title", new String[]{filterType});
			this.filterType = filterType;
			this.actionListener = actionListener;
		}
		catch (Throwable t) {
			LOG.error("Error initializing filter panel", t);
		}
	}
	
}
