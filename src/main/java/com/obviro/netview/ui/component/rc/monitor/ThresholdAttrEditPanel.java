/*
 * Edits one monitor threshold attribute in a JSF form: its attribute ID (only when new), the
 * combine type and count, the event and series flags, and a sorted table of threshold intervals. A
 * caller gets an instance from create, which registers it under the controller name its EL
 * bindings use. The caller then supplies choices and a model through setAvailableAttributes and
 * setModel before getComponent builds and caches the view. Adding or editing an interval opens a
 * ThresholdIntervalEditPanel in a popup, which reports back through invokeAction to insert or
 * replace rows in the working list. Apply copies the combine type, a range-check text and that
 * list into the model and passes ADD or UPDATE to the owner's listener; cancel passes CANCEL.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.app.eventmgmt.SeverityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.MonitorThresholdAttribute;
import com.obviro.nvsi.monitor.model.MonitorThresholdInterval;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class ThresholdAttrEditPanel implements ICustomComponent<UIComponent>, IActionController<MonitorThresholdInterval>, IController, ITableModelProvider<MonitorThresholdInterval>{
	
	private static Log LOG = Logger.getLogger(ThresholdAttrEditPanel.class);
	
	/**
	 * Name under which create registers the instance; the EL expressions built with it resolve to
	 * this controller.
	 */
	private static final String CONTROLLER = "thresholdAttrEditView";
	/**
	 * Pattern for bindings on the edited attribute, e.g. "combineCount" becomes model.combineCount
	 * on this controller.
	 */
	private static final String ATTR_EL = "model.%s";
	/**
	 * Monitor type ID for which the TOS column can be shown, together with the edit service's TOS
	 * flag.
	 */
	private static final String IPSLA = "DDCSCO:IPSLAMonitor";
	
	static final String VIEW_MSG_CAT = "view.monitor.threshold.edit";
    static final String INTERVAL_MSG_CAT = "view.monitor.interval.edit";

	private String panelTitle;
	
	private PanelBuilder rootPanel;
	private IMessages msg;
	private MonitorThresholdAttribute model;
	private ComboSelectBuilder typeCombo;;
	private ComboSelectBuilder attrCombo;
	private boolean showTOS;
	/**
	 * Combo value kept apart from the model; it is only parsed into the model's combine type when
	 * apply runs, so cancel leaves the model's combine type as it was.
	 */
	private String combineTypeSelection = "0";
	private boolean isNew = false;
	private boolean editPanelVisible = false;
	/**
	 * Row being edited in thresholdIntervalModel, or -1 while an add is in progress; invokeAction
	 * reads it on UPDATE.
	 */
	private int editIndex;
	
	/**
	 * Static, so every instance shares the combine-type choices, and each initialize reloads them.
	 */
	private static Map<String, String> combineValues;
	private String newAttributeID;
	
	private SimplePopupBuilder popupPanel;
	HtmlPanelGroup tableHolder;
	ThresholdIntervalEditPanel editPanel;

	IActionController<MonitorThresholdAttribute> actionListener;
	/**
	 * Working copy of the model's interval list, kept sorted by ThresholdIntervalComparator; it
	 * holds the same interval objects as the model, not clones.
	 */
	List<MonitorThresholdInterval> thresholdIntervalModel; 
	private Map<String, APMMetricInfo> availableAttributes;
	/**
	 * ADD or UPDATE, chosen in setModel and forwarded by applyAction.
	 */
	ACTION action;

	public static ThresholdAttrEditPanel create(IActionController<MonitorThresholdAttribute> actionListener, IMonitorEditController editorController) {
		// Registering before initialize means the EL bindings made during initialize point at this
		// same instance.
		ThresholdAttrEditPanel view= (ThresholdAttrEditPanel)ComponentRegistry.register(CONTROLLER, new ThresholdAttrEditPanel());
		view.initialize(actionListener, editorController);
		return view;
	}

	public boolean isIsNew() { return isNew; }

    public void setModel(MonitorThresholdAttribute model, boolean isNew) { 
    	try{
        	this.model = model;
    		this.isNew = isNew;
    		// For a new attribute the int flag and composite flag come from the chosen metric,
    		// which only works if setAvailableAttributes ran first.
    		if(isNew){
        		updateIntAttribute(model.getAttributeID());
        	}
    	    // Seeds the combo from the model, e.g. combine type 1 gives the selection "1".
    	    setCombineTypeSelection(getCombineType());
        	action = ACTION.UPDATE;
        	if(isNew){
        		action = ACTION.ADD;
        	}
    	}catch(Throwable t){ LOG.error("Error setting model", t);}
    }

	private void initialize(IActionController<MonitorThresholdAttribute> actionListener, IMonitorEditController editorController) {
		try{
			String monitorType = editorController.getModel().getTypeID();
			// TOS is shown only for the IPSLA monitor type and only when the edit service enables
			// it; the flag then picks TOS or regex columns and is passed to each interval editor.
			showTOS = (monitorType.equals(IPSLA) && editorController.getEditService().isTOSEnabled());
			msg = MessageFactory.loadByType("PMMonitor");
			// Fills combineValues before the loop below reads it; if the lookup failed on its
			// first use the loop throws and the catch logs it.
			getValidValues();
	    	this.actionListener = actionListener;
	    	
	    	// Selection combo
	    	typeCombo = Component.comboSelection("combineType").retain()
	    		.ve("value", EL.get(CONTROLLER, "combineTypeSelection"), String.class)
	    		.partialSubmit(true);
	    	for(Map.Entry<String, String> entry : combineValues.entrySet())
	    		typeCombo.addItem(entry.getKey(), entry.getValue());
	    	
	    	// Bound to newAttributeID with partial submit, so each pick calls setNewAttributeID
	    	// and can rebuild the interval table.
	    	attrCombo = Component.comboSelection("attrIDSelect").retain()
	    	  .ve("value", EL.get(CONTROLLER, "newAttributeID"), String.class)
	    	  .partialSubmit(true);
		}catch (Throwable t) {
			LOG.error("Error initializing threshold attribute edit panel", t);
		}
	}
	
	public void setAvailableAttributes(Map<String, APMMetricInfo> availAttributes){
		attrCombo.clearItems();
		// Keeps a copy for later lookups in applyAction and updateIntAttribute, while the combo is
		// filled from the given map.
		availableAttributes = Maps.newHashMap(availAttributes);
		for(Map.Entry<String, APMMetricInfo> entry : availAttributes.entrySet())
			attrCombo.addItem(entry.getKey(), entry.getValue().getDisplayName());
		// Preselects the first key in the given map's iteration order, so the map must not be
		// empty or next() throws.
		newAttributeID = availAttributes.keySet().iterator().next();
		updateIntAttribute(newAttributeID);
	}
	
	public String getCombineTypeSelection() { return combineTypeSelection; }
	public void setCombineTypeSelection(String type) {	combineTypeSelection = type;}
	/**
	 * String form of the model's int combine type, e.g. 2 becomes "2".
	 */
	public String getCombineType(){ return model.getCombineType()+"";}
	public void setCombineType(String combineType){
		// A value that does not parse as an int is logged and the model keeps its old combine
		// type.
		try{model.setCombineType(Integer.parseInt(combineType));}catch(Exception e){LOG.error("Exception setting combine type", e);}
	}
	public MonitorThresholdAttribute getmodel(){return model;}

	@Override public UIComponent getComponent() {
		// The view is built once and cached; the isNew value at first build fixes the layout, and
		// only the new-attribute layout shows the attribute combo.
		if(rootPanel == null){
			try {
				// The popup renders only while editPanelVisible is true; its header and body are
				// set later by loadPopup.
				popupPanel = Component.simplePopup("mtrThreshEdPopPanId")
					.ve("rendered", this, "editPanelVisible", Boolean.class);
				FormLayoutBuilder attrPanel;
				if(isNew){
					attrPanel =	Component.formLayout().id("threshAttrEditPanel")
						.localization(msg, VIEW_MSG_CAT)
			    		.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
			    		.column().widthPercent(50)
		        			.addField(attrCombo)
		        			.addField(typeCombo)
		        			.addField(Component.spinner("combineCount")
			        			.stepFactor(1).min(0).max(Integer.MAX_VALUE)
			        			.ve("value", getAttributeEL("combineCount"), Integer.class)
		        		)
		        		.end()
	            	.column().widthPercent(50)
		                .addEmpty()
		                .addField(Component.checkbox("publishEvents")
		                    .ve("value", getAttributeEL("publishEvents"), Boolean.class)
		                )
		                .addField(Component.checkbox("applyToSeries")
			                    .ve("value", getAttributeEL("applyToSeries"), Boolean.class)
			                    .ve("disabled", EL.not(getELName(), "modelComposite"), Boolean.class)
			                )
	            	.end()	
	            	;
				}else{
					attrPanel =	Component.formLayout().id("threshAttrEditPanel")
	            		.localization(msg, VIEW_MSG_CAT)
					    .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
					    .column().widthPercent(50)
		    			.addField(typeCombo)
		    			.addField(Component.spinner("combineCount")
		        				.stepFactor(1).min(0).max(Integer.MAX_VALUE)
		        				.ve("value", getAttributeEL("combineCount"), Integer.class)
		        		)
	            	.end()
	            	.column().widthPercent(50)
	            		.addField(Component.checkbox("publishEvents")
			                    .ve("value", getAttributeEL("publishEvents"), Boolean.class)
	            		)
	            		.addField(Component.checkbox("applyToSeries")
			                    .ve("value", getAttributeEL("applyToSeries"), Boolean.class)
			                    .ve("disabled", EL.not(getELName(), "modelComposite"), Boolean.class)
			                )
    	        	.end();	
				}

		        // Set up the interval table
		    	initTableModel();
		    	// The table sits in its own holder so updateIntAttribute can swap in a rebuilt
		    	// table when the attribute's number type changes.
		    	tableHolder = (HtmlPanelGroup)Component.panel().add(buildIntervalTable()).build();
		        PanelBuilder intervalTablePanel =
		        		Component.panel().add(Component.grid().cols(2).widthPercent(100).colAlignRight()
		        				.on(0,1)
		        					.add(Component.text().h4().value(msg.get(VIEW_MSG_CAT,"intervaltable.title")))
		        				.add(Component.buttonGroup()
		        					.addTitleButton(msg.get(VIEW_MSG_CAT,"add.button.title"), true, EL.get(CONTROLLER, "addAction"), null)
			                	    .ve("disabled", EL.get(getELName(), "editPanelVisible"), Boolean.class)
				        			.end()
			        		)
			        	)
		            	.add(tableHolder)
		           ;
		    	
		    	
		        /*=================================================================
		         *
		         * Create the main Panel of the View
		         *
		         * ===============================================================*/
		        rootPanel = Component.panel()
		            .retain()
		            .style().width(800).padding(5).end()
		            .border(Border.SOLID.rounded().color(WebColor.BLACK))
		            .add(Component.panel().styleCSS("position:absolute;").add(popupPanel))
		            .add(attrPanel)
		            .add(intervalTablePanel)
		            .add(getButtonPanel());
			} catch (Throwable e) {
				// If any builder step fails, the cached view becomes an error label showing the
				// exception message.
				rootPanel = Component.panel()
					.add(Component.label().error().value(e.getMessage()));
			}
		}
        try {
			// Built from the cached builder on every call; a failure here is logged and null is
			// returned.
			return rootPanel.build();
		} catch (Throwable t) {
			LOG.error("Error building edit panel", t);
			return null;
		}
	}

	@Override public String getELName() {
		return CONTROLLER;
	}

	public String getEL(String attribute){
		return EL.get(getELName(), attribute);
	}

	public void setEditPanelVisible(boolean editPanelVisible) {
		this.editPanelVisible = editPanelVisible;
	}

	public boolean isEditPanelVisible() {
		return editPanelVisible;
	}

	public String getAttributeEL(String attributeName){
		return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
	}
	
	private UIComponent getButtonPanel(){
		// Apply and Cancel are both disabled while the interval popup is open, like the add button
		// and the table.
		return Component.grid().cols(2)
	        .add(Component.buttonGroup()
	        	.addTitleButton(msg.get(VIEW_MSG_CAT, "apply.button.title"), false, getEL("applyAction"), null)
	        	.ve("disabled", EL.get(getELName(), "editPanelVisible"), Boolean.class)
	        .end()
	        .addTitleButton(msg.get(VIEW_MSG_CAT, "cancel.button.title"), true, getEL("cancelAction"), null)
	        	.ve("disabled", EL.get(getELName(), "editPanelVisible"), Boolean.class)
	        .end())
        .build();
	}
	
	public void applyAction(ActionEvent event){
    	try{
    		// An attribute with no intervals is refused with a warning, and nothing reaches the
    		// listener.
    		if(thresholdIntervalModel.size() == 0){
    			Notify.getInstance().warn(msg.get(VIEW_MSG_CAT,"noIntervals"));
    			return;
    		}
    		// Must come before getRangeCheck, which reads the combine type from the model.
    		setCombineType(combineTypeSelection);
    		if(isNew){
    			model.setAttributeID(newAttributeID);
    			// A new attribute takes its ID, display name and composite flag from the chosen
    			// metric; an ID missing from availableAttributes throws here and the catch only
    			// logs it.
    			model.setAttributeDisplayName(availableAttributes.get(newAttributeID).getDisplayName());
    			model.setComposite(availableAttributes.get(newAttributeID).isComposite());
    		}
    		model.setRangeCheck(getRangeCheck(model));
    		// Hands over the working list itself, so later edits in this panel act on the same
    		// list the model now holds.
    		model.setIntervals(thresholdIntervalModel);
		   	if(actionListener != null)
		   		actionListener.invokeAction(action, model);
    	}catch(Throwable t){ LOG.error("Error saving threshold attribute",t); }
    }

    public void cancelAction(ActionEvent event) {
        try{
        	if(actionListener != null)
        		actionListener.invokeAction(ACTION.CANCEL, model);
        }catch(Throwable t){ LOG.error("Exception saving monitor",t); }                
    }
    
    private void initTableModel(){
    	try{
    		// A fresh list on each build, then filled from the model by updateTableModel.
    		thresholdIntervalModel = Lists.newArrayList();
    		updateTableModel();
    	}catch(Throwable t){ LOG.error("Error", t); }
    }
    
    private void updateTableModel(){
    	try{
	    	thresholdIntervalModel.clear();
	    	// A model without intervals leaves the table empty rather than failing.
	    	if(model.getIntervals() != null){
		    	thresholdIntervalModel.addAll(model.getIntervals());
	    	    Collections.sort(thresholdIntervalModel, new ThresholdIntervalComparator());
	    	}
    	}catch(Throwable t){ LOG.error("Error", t); }
    }
    
    private BeanTableBuilder buildIntervalTable() {
    	// Picks the bean properties the boundary columns read, e.g. lowerBoundaryInt for an int
    	// attribute and lowerBoundaryDouble otherwise.
    	String suffix = model.isIntAttribute() ? "Int" : "Double";
        BeanTableBuilder table = Component.table()
        	.bean("threshIntervalTable")
        	.sortProvider(ReflectingBeanSorter.create(this), 0)
        	.ve("disabled", EL.get(getELName(), "editPanelVisible"), Boolean.class)
        	.paginated(6)
        	.column("name", msg.get(VIEW_MSG_CAT, "intervaltable.name"))
        	.model(thresholdIntervalModel);
        // The TOS column and the regex column are never both shown: showTOS adds the first and
        // drops the second.
        if(showTOS) table = table.column("tosValue", msg.get(VIEW_MSG_CAT, "intervaltable.tosValue"));
        table = table
        	.column("lowerBoundary"+suffix, msg.get(VIEW_MSG_CAT, "intervaltable.lowerBoundary"))
        	.column("upperBoundary"+suffix, msg.get(VIEW_MSG_CAT, "intervaltable.upperBoundary"), new BoundaryFunction())
        	.column("colorHex", msg.get(VIEW_MSG_CAT, "intervaltable.color"), new ColorTypeFunction())
			.column("severity", msg.get(VIEW_MSG_CAT, "intervaltable.severity"), SeverityFunctions.getColumnSeverityForBeanTable());
			if(!showTOS) table = table.column("regex", msg.get(VIEW_MSG_CAT, "intervaltable.regex"));
			// Action column with edit and delete buttons; a click posts actionId and rowIndex to
			// tableAction.
			table = table.column("name", msg.get(VIEW_MSG_CAT, "action"), 
        		UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"),
        			UserColumnFunctions.TableCellButton.CellButton.EDIT,
        			UserColumnFunctions.TableCellButton.CellButton.DELETE));

        return table;
    }
    
	public void addAction(ActionEvent event) {
		try{
			// -1 marks an add, so invokeAction appends instead of replacing a row.
			editIndex = -1;
			editPanel = ThresholdIntervalEditPanel.create(this, showTOS);
			MonitorThresholdInterval interval = new MonitorThresholdInterval();
			interval.setColor(WebColor.GREEN.asNumeric());
			interval.setIntAttribute(model.isIntAttribute());
			// The list is sorted with the highest lower bound first, so row 0 is the top interval;
			// its upper bound, if above 0, becomes the new lower bound, e.g. a top interval 50 to
			// 80 gives a new interval starting at 80.
			if(thresholdIntervalModel.size() > 0){
				MonitorThresholdInterval last = thresholdIntervalModel.get(0);
				if(last.isIntAttribute()){
					if(last.getUpperBoundaryInt() > 0)
						interval.setLowerBoundaryInt(thresholdIntervalModel.get(0).getUpperBoundaryInt());
				}else{
					if(last.getUpperBoundaryDouble() > 0)
						interval.setLowerBoundaryDouble(thresholdIntervalModel.get(0).getUpperBoundaryDouble());
				}
			}
			panelTitle = msg.get(INTERVAL_MSG_CAT, "title.add");
			// Title and model must be set before loadPopup, which copies the title and the
			// editor's component into the popup.
			editPanel.setModel(interval, true);
			loadPopup();
			setEditPanelVisible(true);
		}catch(Throwable t){LOG.error("Error adding threshold", t);}
	}

	public void tableAction(ActionEvent e) {
		try{
	        // Both request parameters come from the cell buttons; an unknown actionId or a
	        // non-numeric rowIndex throws and is logged.
	        UserColumnFunctions.TableCellButton.CellButton buttonClicked = UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
	        int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
	        switch (buttonClicked) {
	            case DELETE: 
	            	// An out-of-range row shows its message as an error notice instead of failing
	            	// the request.
	            	try { thresholdIntervalModel.remove(rowIndex); }
	            	catch (Exception ex) { Notify.getInstance().error(ex.getMessage()); }
	        		break;
	            case EDIT: 
	            	editAction(rowIndex); 
	            	break;
	        }
		} catch (Exception ex) {LOG.error("Exception occured removing a row from the table:", ex);}

	}
	
	private void editAction(int rowIndex){
		try{
			// A new editor each time, given this panel as its listener so its result comes back
			// through invokeAction.
			editPanel = ThresholdIntervalEditPanel.create(this, showTOS);
			// The editor gets the list's own interval object, and the edited result later replaces
			// this row by editIndex.
			MonitorThresholdInterval interval = thresholdIntervalModel.get(rowIndex);
			panelTitle = msg.get(INTERVAL_MSG_CAT, "title.edit");
			editPanel.setModel(interval, false);
			loadPopup();
			editIndex = rowIndex;
			setEditPanelVisible(true);
		}catch(Throwable t){LOG.error("Error editing threshold", t);}
	}

    private void loadPopup(){
    	popupPanel.header(null, null, panelTitle);
		popupPanel.body(editPanel.getComponent());
    }

	@Override
	public void invokeAction(ACTION action, MonitorThresholdInterval model) {
		try{
			switch(action){
				case ADD: {
					thresholdIntervalModel.add(model);
		    	    // Re-sorting first puts the new interval at its place, so rows 0 and 1 are the
		    	    // two highest intervals.
		    	    Collections.sort(thresholdIntervalModel, new ThresholdIntervalComparator());
		    	    // Leave boundaries alone when the two top intervals have different TOS values
		    	    if(thresholdIntervalModel.size() > 1) {
		    	    	MonitorThresholdInterval second = thresholdIntervalModel.get(1);
		    	    	MonitorThresholdInterval first = thresholdIntervalModel.get(0);
		    	    	// Two differing non-empty TOS values mean the rows belong to different TOS
		    	    	// groups, so break skips the boundary fill-in; the popup is still hidden.
		    	    	if(StringUtils.isNotEmpty(first.getTosValue()) && StringUtils.isNotEmpty(second.getTosValue()) && !first.getTosValue().equals(second.getTosValue())) break;
		    	    	if(second.isIntAttribute()) {
		    	    		// Integer.MIN_VALUE is treated as an unset upper bound: the table
		    	    		// hides it, and here it is filled from the top interval's lower bound.
		    	    		// E.g. with 0 to unset and a new 50 to unset, the row starting at 0
		    	    		// becomes 0 to 50.
		    	    		if(second.getUpperBoundaryInt() == Integer.MIN_VALUE)
		    	    			second.setUpperBoundaryInt(first.getLowerBoundaryInt());
		    	    	}
		    	    	else {
		    	    		if(second.getUpperBoundaryDouble() == Integer.MIN_VALUE)
		    	    			second.setUpperBoundaryDouble(first.getLowerBoundaryDouble());
		    	    	}
		    	    }
		    	    break;
		    	}
				case UPDATE: {
                    // Replaces the row chosen in editAction, then re-sorts, since changed
                    // boundaries can move it.
                    thresholdIntervalModel.set(editIndex, model);
		    	    Collections.sort(thresholdIntervalModel, new ThresholdIntervalComparator());
		    	    break;
				}
			}
		    setEditPanelVisible(false);
		 }catch(Throwable t){LOG.error("Error invoking action", t);}
	}
	
	@Override
	public String validateAction(ACTION action, MonitorThresholdInterval model) {
		// Returns null for every action and interval.
		return null;
	}

	/**
	 * Draws a 20 by 14 pixel swatch whose background is the cell's colorHex value, with a black
	 * border.
	 */
	static class ColorTypeFunction extends ColumnFunctions.ColumnView {
			protected ColorTypeFunction() { super(1); }
			@Override public UIComponent apply(ColumnDescriptor col) {
				return Component.panel()
						.ve("style", String.format("background-color:%s; border:1px solid #000; width:20px; height:14px;",getELValue(col)), String.class)
						.build();
		}
	}

	static class BoundaryFunction extends ColumnFunctions.ColumnView {
		protected BoundaryFunction() { super(1); }
		@Override public UIComponent apply(ColumnDescriptor col) {
			return Component.panel()
				.add(Component.text().ve("rendered", String.format("#{%s != %d}", getELValue(col, true), Integer.MIN_VALUE), Boolean.class).ve("value", getELValue(col), String.class))
			.build();
		}
	}
	
	private static void getValidValues(){
		try{
	    	// Reads the combine-type choices from entity metadata; if the lookup fails it is
	    	// logged and the field keeps its prior value.
	    	combineValues = NVManager.getInstance().getEntityMap()
				.get("PMMonitorThreshold")
				.getAttribute("PMMonitorAttrThreshold_CombineType")
				.getValidValues();
		}catch(Throwable e){LOG.error("Error getting valid values", e);}
	}
	
	/**
	 * Sets the model's int and composite flags from the metric, converts every interval whose
	 * number type differs, and rebuilds the table once it exists.
	 */
	private void updateIntAttribute(String attrID){
		boolean isIntAttribute = false;
		int type = 0;
		if(availableAttributes != null){
			APMMetricInfo info = availableAttributes.get(attrID);
			if(info != null){
				type = info.getType();
				// Metric types 2 and 9 are treated as integer; any other known type as double.
				if( type == 2 || type == 9) isIntAttribute = true;
				if(model != null){ 
					model.setIntAttribute(isIntAttribute);
					model.setComposite(info.isComposite());
				}
			}
		}
		if(tableHolder != null){
			// Type stays 0 when the attribute is unknown, so no interval is converted, but the
			// table is still rebuilt.
			if(type > 0) {
				for(MonitorThresholdInterval interval : thresholdIntervalModel){
					if(interval.isIntAttribute() != isIntAttribute){
						interval.setIntAttribute(isIntAttribute);
						if(isIntAttribute){
							// intValue truncates toward zero, e.g. 12.7 becomes 12 and -3.9
							// becomes -3; an unset bound of Integer.MIN_VALUE maps back to
							// Integer.MIN_VALUE.
							interval.setLowerBoundaryInt(new Double(interval.getLowerBoundaryDouble()).intValue());
							interval.setUpperBoundaryInt(new Double(interval.getUpperBoundaryDouble()).intValue());
							interval.setThresholdInt(new Double(interval.getThresholdDouble()).intValue());
						}else{
							// Widening keeps the value, e.g. 5 becomes 5.0, and Integer.MIN_VALUE
							// still matches the unset checks that compare doubles against it.
							interval.setLowerBoundaryDouble(interval.getLowerBoundaryInt());
							interval.setUpperBoundaryDouble(interval.getUpperBoundaryInt());
							interval.setThresholdDouble(interval.getThresholdInt());
						}
					}
				}
			}
			// Replaces the old table component so the boundary columns switch between the Int and
			// Double properties.
			tableHolder.getChildren().clear();
			tableHolder.getChildren().add(buildIntervalTable().build());
		}
	}

	public void setNewAttributeID(String newAttributeID) {
		// Bound to the attribute combo, so each selection updates number types and the table at
		// once.
		this.newAttributeID = newAttributeID;
		updateIntAttribute(newAttributeID);
	}

	public String getNewAttributeID() {
		return newAttributeID;
	}
	
	public boolean isModelComposite(){
		// Read through EL to enable the applyToSeries checkbox only for composite attributes.
		return model.isComposite();
	}
	
	private String getRangeCheck(MonitorThresholdAttribute attr){
		int combineCount = attr.getCombineCount();
		int combineType = attr.getCombineType();
		// A negative count or type gives an empty text. A count of 0 or 1 gives the
		// single-interval text; otherwise type 0 gives the average text and type 1 the consecutive
		// text with the count, e.g. count 3 and type 1 fill in "3". Any other type gives an empty
		// text.
		if(combineCount > -1 && combineType > -1){
			if(combineCount <= 1)
				return msg.get(VIEW_MSG_CAT, "rangeCheck.interval");
			else if(combineType == 0)
				return msg.fetch(VIEW_MSG_CAT + ".rangeCheck.average", new String[] { combineCount+"" });
			else if(combineType == 1)
				return msg.fetch(VIEW_MSG_CAT + ".rangeCheck.consecutive", new String[] { combineCount+"" });
		}
		return "";
	}
	
	/**
	 * Orders intervals from highest to lowest: TOS value first when both parse, then lower bound,
	 * then upper bound.
	 */
	private class ThresholdIntervalComparator implements Comparator<MonitorThresholdInterval> {
		// compare - sort int attribute intervals by lower bound int, double by lower bound double
		// intervals with lower bound being equal get sorted by upperbounds
	    public int compare(MonitorThresholdInterval interval1, MonitorThresholdInterval interval2){
	    	try{
	    		// If TOS enabled, sort in descending order by TOS value
	    		if(StringUtils.isNotEmpty(interval1.getTosValue()) && StringUtils.isNotEmpty(interval2.getTosValue())) {
	    			try {
	    				int tos1 = Integer.parseInt(interval1.getTosValue()); 
	    				int tos2 = Integer.parseInt(interval2.getTosValue());
	    				if(tos1 != tos2) 
	    					return tos1 < tos2 ? 1 : -1;
	    			} catch (Exception ex) {
	    				if(LOG.isDebugEnabled()) LOG.debug("Exception getting tos values", ex);
	    			}
	    		}
	    		// Attribute is a double
	    		if(interval1.isIntAttribute() == false){ 
	    			double lower1 = interval1.getLowerBoundaryDouble();
	    			double lower2 = interval2.getLowerBoundaryDouble();
	    			if(lower1 == lower2){
	    				double upper1 = interval1.getUpperBoundaryDouble();
	    				double upper2 = interval2.getUpperBoundaryDouble();
	    				// With equal lower bounds, an interval with an unset upper bound sorts
	    				// ahead of the other.
	    				if(upper1 == Integer.MIN_VALUE) return -1;
	    				if(upper2 == Integer.MIN_VALUE) return 1;
	    				return upper1 < upper2 ? 1 : -1;
	    			}
	    			// Descending, e.g. lower bounds 10 and 20 give 1, so the interval starting at
	    			// 20 comes first; unequal intervals never compare as 0.
	    			return lower1 < lower2 ? 1 : -1;
	    		}else{
	    			int lower1 = interval1.getLowerBoundaryInt();
	    			int lower2 = interval2.getLowerBoundaryInt();
	    			if(lower1 == lower2){
	    				int upper1 = interval1.getUpperBoundaryInt();
	    				int upper2 = interval2.getUpperBoundaryInt();
	    				if(upper1 == Integer.MIN_VALUE) return -1;
	    				if(upper2 == Integer.MIN_VALUE) return 1;
	    				return upper1 < upper2 ? 1 : -1;
	    			}
	    			return lower1 < lower2 ? 1 : -1;
	    		}
	    	}catch(Exception e){
	    		// 0 is returned only when reading the intervals throws.
	    		return 0;
	    	}
	    }

	}

	@Override
	public List<MonitorThresholdInterval> getDataModel() {
		return thresholdIntervalModel;
	}
}
