/*
 * Builds one filter row for a single entity type: an attribute combo, an operator combo, a value
 * editor from the criteria panel, an optional Go button and an optional popup of property
 * checkboxes. The panel is the view side of a controller fetched by entity type and filter index.
 * The controller's model holds the current attribute, operator and property flags, and the combos
 * and checkboxes bind to it through EL expressions. The component tree is built lazily on the
 * first getComponent call, so layout setters such as showLabel and setPropertiesConfig, and
 * setCriteria, must run before that call to shape the first build. Criteria come in through
 * setCriteria, which copies the attribute, operator and property bits into the model, and go out
 * through getCriteria, which ORs the panel's property flags into the criteria built by the
 * criteria panel.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.filter.domain.ISingleEntityFilterView;
import com.obviro.netview.ui.component.rc.filter.function.FilterAttrSelectFunc;
import com.obviro.netview.ui.component.rc.filter.function.FilterOperSelectFunc;
import com.obviro.netview.ui.component.rc.filter.support.CriteriaPanel;
import com.obviro.netview.ui.component.rc.filter.support.IFSupportPanelMgr;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterDateRelativeCriteria;
import com.obviro.transport.filter.FilterMembershipCriteria;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterRangeCriteria;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class EntityFilterPanel implements ISingleEntityFilterView, ICustomComponent<UIComponent> {
	private static Log LOG = LogFactory.getLog(EntityFilterPanel.class);
	
   	/**
   	 * Shared by every panel instance; the operator function is given the relevant attribute
   	 * through setAttribute right before each use.
   	 */
   	private static FilterOperSelectFunc operFunction = new FilterOperSelectFunc();	
   	private static FilterAttrSelectFunc attrFunction = new FilterAttrSelectFunc();

	BeanInfo beanInfo;
	ComboSelectBuilder bAttrSelection;
	ComboSelectBuilder bOperSelection;
	EntityFilterController controller;
	PanelBuilder bCanvas, bValueCanvas;
	IFSupportPanelMgr criteriaPanel;
	/**
	 * EL expressions set through setEnabledExpression and setRenderedExpression; getComponent
	 * applies them to the canvas on every call, not only on the first build.
	 */
	String  enabledVE, renderedVE;
	boolean customEnabled = false;
	boolean showLabel = true;
	boolean showActionButton, hidden, showMandatory; 
	int filterIndex;
	/**
	 * Holds reference, set or membership criteria passed to setCriteria, so that initPanels seeds
	 * the value editor with them instead of asking the criteria panel.
	 */
	private FilterCriteriaBase tmpCriteria;
	/**
	 * Unique prefix ("eFP") derived from the bean info; getUniqueID combines it with filterIndex
	 * so component ids stay distinct across several filter rows.
	 */
	String bid;
	
	
	boolean enablePropsConfig;
	boolean applyFilterProperties;

	public EntityFilterPanel(BeanInfo beanInfo, int filterIndex, boolean applyFilterProperties)
	{		
		this.filterIndex = filterIndex;
		this.beanInfo = beanInfo;
		this.bid =  EntityFunctions.uniqueId().prefix("eFP").apply(beanInfo);
		// The controller is fetched by entity type and index and then handed this view, so it can
		// call back into it; the flag for applying filter properties is passed on to keep both
		// sides in step.
		this.controller = EntityFilterController.getInstance(beanInfo.getEntityType(), filterIndex);
		this.controller.setViewReference(this);
		this.criteriaPanel = new CriteriaPanel(filterIndex, applyFilterProperties);
		this.applyFilterProperties = applyFilterProperties;
		this.controller.setApplyFilterProperties(applyFilterProperties);
		
		
	}
	
	public EntityFilterPanel(BeanInfo beanInfo, int filterIndex) {
		this(beanInfo, filterIndex, false);
	}
		
	public void dispose()
	{
		this.controller.dispose();
	}

	
	/**
	 * Builds the tree only on the first call; later calls reuse the same builder and rebuild it
	 * after reapplying the disabled and rendered expressions.
	 */
	public UIComponent getComponent() {	
		if (bCanvas == null)
		{			
			initPanels();
		}
		if (enabledVE != null)
		{
			// Binds the children's "disabled" attribute to the expression given to
			// setEnabledExpression.
			bCanvas.childrenVE("disabled", enabledVE, Boolean.class);
		}
		if (renderedVE != null)
		{
			bCanvas.ve("rendered", renderedVE, Boolean.class);
		}
		return bCanvas.build();
	}
	
    private void initPanels() 
    {
    	bCanvas = Component.panel().id(bid + filterIndex + "FP");
    	
       	// The combo's changes go to the controller's filterSelectChanged, and its value is bound
       	// to model.currentAttributeName, so the selection and the model stay in sync.
       	this.bAttrSelection = Component.comboSelection(getUniqueID("AttrSel")).retain().autoSort()
       		.style().width(150).margin(Corner.RIGHT, 5).end()
       		.onChange(EL.get(controller.getELName(), "filterSelectChanged"))
       		.items(controller.getModel().getAttributes(), attrFunction)  		
	   			.ve("disabled", EL.get(controller.getELName(), "attrSelectionDisabled"), Boolean.class)
	   			.ve("value", controller, "model.currentAttributeName", String.class);
			
    	// The operator items come from the model's operators for the current attribute, with the
    	// shared operator function first given that attribute.
    	this.bOperSelection =  Component.comboSelection(getUniqueID("OperSel")).retain()
    		.style().width(125).margin(Corner.RIGHT, 5)
    		.end().onChange(EL.get(controller.getELName(), "filterSelectChanged"))
    		.items(controller.getModel().getAttrOpers(), operFunction.setAttribute(controller.getModel().getCurrentAttribute()))
    			.ve("disabled", EL.get(controller.getELName(), "operSelectionDisabled"), Boolean.class)
    			.ve("value", controller, "model.currentOperName", String.class);
    	
    	 // Sets the combo's value directly as well as through the binding, but only when the model
    	 // already has an operator.
    	 if(controller != null && controller.getModel() != null &&
    			 controller.getModel().getCurrentOper() != null) {
    	  bOperSelection.value(controller.getModel().getCurrentOperName());
    	 }
    	
    	if (criteriaPanel != null)
    	{
    		// Refreshes the controller's attribute type category and between flag before the
    		// checkboxes below read them, for example stringTypeAttr and showExcludeProperty; only
    		// BETWEEN sets the flag, so NOT_BETWEEN leaves it false.
    		controller.updateAttrTypeCategory();
    		if (controller.model.getCurrentOper() == FilterOperator.BETWEEN)
    		{
    			controller.setBetweenOperator(true);
    		}
    		else 
    			controller.setBetweenOperator(false);
    	}
    		
      	// Two-column grid of checkbox and caption pairs, one per filter property, each bound to a
      	// controller property and reporting changes to filterPropertyChanged. Case Sensitive shows
      	// only for string attributes, Multi-Line only for extStringTypeAttr, the Exclude pair only
      	// when showExcludeProperty holds, and Mandatory only when showMandatory is set.
      	GridBuilder inputProps = Component.grid().cols(2).style().size(150, 200).end()
	   		.add(Component.checkbox(getUniqueID("CHideProp"))
	        	.style().height(20).end()
	        	.ve("value", EL.get(controller.getELName(), "hidden"), Boolean.class)
	        	.onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
	        .add(Component.text().value("Hidden").style().margin(0,0,0,5).end())
	        
	       .add(Component.checkbox(getUniqueID("CROAProps"))
		        .style().height(20).end()
		        .ve("value", EL.get(controller.getELName(), "readOnlyAttribute"), Boolean.class)
		        .onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
		    .add(Component.text().value("Read-Only Attribute").style().margin(0,0,0,5).end())
       
		   .add(Component.checkbox(getUniqueID("CROOProps"))
			    .style().height(20).end()
			    .ve("value", EL.get(controller.getELName(), "readOnlyOperand"), Boolean.class)
			    .onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
			.add(Component.text().value("Read-Only Operand").style().margin(0,0,0,5).end())	
       
			.add(Component.checkbox(getUniqueID("CROVProps"))
				.style().height(20).end()
				.ve("value", EL.get(controller.getELName(), "readOnlyValue"), Boolean.class)
				.onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
			.add(Component.text().value("Read-Only Value").style().margin(0,0,0,5).end())
       	
	        .add(Component.checkbox(getUniqueID("CSensitiveProp"))
	        	    .style().height(20).end()
	        		.ve("value", EL.get(controller.getELName(), "caseSensitive"), Boolean.class)
	        		.ve("rendered", EL.get(controller.getELName(), "stringTypeAttr"), Boolean.class)
	        		.onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
	        	.add(Component.text().value("Case Sensitive").style().margin(0,0,0,5).end()
	        		.ve("rendered", EL.get(controller.getELName(), "stringTypeAttr"), Boolean.class))
        
        	.add(Component.checkbox(getUniqueID("CRegexMultiLineProp"))
        	    .style().height(20).end()
        		.ve("value", EL.get(controller.getELName(), "multiLine"), Boolean.class)
        		.ve("rendered", EL.get(controller.getELName(), "extStringTypeAttr"), Boolean.class)
        		.onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
        	.add(Component.text().value("Multi-Line").style().margin(0,0,0,5).end()
        		.ve("rendered", EL.get(controller.getELName(), "extStringTypeAttr"), Boolean.class))
        
	        .add(Component.checkbox(getUniqueID("CExcLowValProp"))
	            .style().height(20).end()
	            .ve("value", EL.get(controller.getELName(), "excludeLowValue"), Boolean.class)
	            .ve("rendered", EL.get(controller.getELName(), "showExcludeProperty"), Boolean.class)
	            .onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
	        .add(Component.text().value("Exclude Low").style().margin(0,0,0,5).end()
	            .ve("rendered", EL.get(controller.getELName(), "showExcludeProperty"), Boolean.class))
	    
	        .add(Component.checkbox(getUniqueID("CExcHighValProp"))
	            .style().height(20).end()
	            .ve("value", EL.get(controller.getELName(), "excludeHighValue"), Boolean.class)
	            .ve("rendered", EL.get(controller.getELName(), "showExcludeProperty"), Boolean.class)
	            .onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
	        .add(Component.text().value("Exclude High").style().margin(0,0,0,5).end()
	            .ve("rendered", EL.get(controller.getELName(), "showExcludeProperty"), Boolean.class))
	
			.add(showMandatory, Component.checkbox(getUniqueID("CMandProp"))
			    .ve("value", EL.get(controller.getELName(), "mandatory"), Boolean.class)
			    .onChange(EL.get(controller.getELName(), "filterPropertyChanged")))
			    .style().height(20).end()
			    .add(showMandatory, Component.text().value("Mandatory").style().margin(0,0,0,5).end());
	    
	    // An absolutely positioned overlay with a high z-index, so the popup floats over the row;
	    // it is rendered only while the controller's showPropsPopup is true.
	    PanelBuilder filterPropsPanel = Component.panel().id(bid + filterIndex + "FProps").retain()
	    	.styleCSS("position:absolute; z-index:30001; ").overlayStyle().style().margin(8, 0, 0, 20).padding(5).end()
	        .ve("rendered", EL.get(controller.getELName(), "showPropsPopup"), Boolean.class)
	        .add(inputProps);
		
		GridBuilder grid;
		if (enablePropsConfig)
		{
			// Column count follows the children added below. For example, with the properties
			// popup on, no label and a Go button, the row holds attribute, operator, value, Go and
			// popup, which is 6. Without the popup and with neither label nor button, it holds
			// only the three selectors, which is 3.
			grid = Component.grid().cols(showLabel ? 5 : showActionButton ? 6 : 5);
		}
		else
			grid = Component.grid().cols(showLabel ? 5 :showActionButton ? 4 : 3); 
		
		if (showLabel) {	 
			grid.add(Component.label().bold().value(MessageFactory.get("filter.using.label")).color(WebColor.WHITE)); 
		}
 			grid.add(bAttrSelection)
			 	.add(bOperSelection)
				.add(criteriaPanel.getComponent());
				
    	if (showActionButton)
    		grid.add(Component.button().titleButton("Go", true, EL.get(controller.getELName(), "filterAction"), "margin-left: 5px;"));
    	
    	if (enablePropsConfig)
    		grid.add(filterPropsPanel);
    	
    	bCanvas.add(grid);
    	
		 // Criteria handed to setCriteria take precedence; otherwise the criteria panel's current
		 // value is used. Any exception there is swallowed and leaves criteria null, and it is
		 // logged only when debug logging is on.
		 FilterCriteriaBase criteria = null;
	     if (tmpCriteria != null) {
	    	 criteria = tmpCriteria;
	     } else {
	    	 try {
		        if (criteriaPanel == null || criteriaPanel.getValue() == null) {
		        	// Do Nothing
		        } else {
		        	criteria = criteriaPanel.getValue();
		        }
		    } catch(Throwable t) {
		        if(LOG.isDebugEnabled()) {
		            LOG.warn("Exception thrown: " + t.getMessage());
		        }
		     }
	     }
        // Pushes the attribute, operator and initial criteria into the criteria panel so the value
        // editor matches the combos.
        criteriaPanel.setCurrent(controller.getModel().getCurrentAttribute(), controller.getModel().getCurrentOper(), criteria);
	}
    
    /**
     * For example, prefix "AttrSel" with filterIndex 2 gives "AttrSel2" followed by bid.
     */
    private String getUniqueID(String prefix) {
		return prefix + filterIndex + bid;
	}
    
	// ISingleEntityFilterView implementation
	public void attributeSelectionChange(AttributeInfo attr)
	{
		bOperSelection.items(controller.getModel().getAttrOpers(), operFunction.setAttribute(attr)).value(controller.getModel().getCurrentOperName()).build();
		criteriaPanel.setCurrent(controller.getModel().getCurrentAttribute(), controller.getModel().getCurrentOper());
	}
	
	public IFSupportPanelMgr getCriteriaPanel() {
		return criteriaPanel;
	}
	
	/**
	 * Returns null when the criteria panel has no value. Otherwise it ORs the bit value of each
	 * selected property into a single int, for example HIDDEN together with MANDATORY, and sets
	 * that int on the criteria. This replaces any properties already there, so an empty list
	 * writes 0.
	 */
	public FilterCriteriaBase getCriteria() {
		FilterCriteriaBase crit = this.criteriaPanel.getValue();
		if (crit != null)
		{
			int propValue = 0;
			List<FilterCriteriaProperty> props = this.criteriaPanel.getProperties();
			if (CollectionUtils.isNotEmpty(props))
			{
				for (FilterCriteriaProperty prop: props)
				{
					propValue |= prop.getValue();
				}
				
			}
			crit.setProperties(propValue);			
		}
		return crit;
	}
	
	/**
	 * Each recognised criteria type looks up its attribute by name in the bean info and sets the
	 * model's operator. Criteria of any other type leave the model's attribute and operator
	 * unchanged.
	 */
	public void setCriteria(FilterCriteriaBase criteria) {
		if (criteria instanceof FilterValueCriteria)
		{
			FilterValueCriteria<?> c = (FilterValueCriteria<?>) criteria;
			controller.getModel().setCurrentAttribute(beanInfo.getAttributes().get(c.getAttribute().getAttrName()));
			controller.getModel().setCurrentOper(c.getOperator());
		}
		else if (criteria instanceof FilterDateRelativeCriteria) 
		{
			FilterDateRelativeCriteria c = (FilterDateRelativeCriteria) criteria;
			controller.getModel().setCurrentAttribute(beanInfo.getAttributes().get(c.getAttribute().getAttrName()));
			controller.getModel().setCurrentOper(c.getOperator());
		}
		else if (criteria instanceof FilterRangeCriteria)
		{
			FilterRangeCriteria<?> c = (FilterRangeCriteria<?>) criteria;
			controller.getModel().setCurrentAttribute(beanInfo.getAttributes().get(c.getAttribute().getAttrName()));
			// Range criteria carry no operator to copy, so the NOT bit in their properties decides
			// it: when set, the operator is NOT_BETWEEN, otherwise BETWEEN.
			if ((FilterCriteriaProperty.NOT.getValue() & c.getProperties()) != 0)
			{
				controller.getModel().setCurrentOper(FilterOperator.NOT_BETWEEN);
			}
			else
			{
				controller.getModel().setCurrentOper(FilterOperator.BETWEEN);
			}
		}
		else if (criteria instanceof FilterReferenceCriteria) {
			tmpCriteria = criteria;
			FilterReferenceCriteria<?> c = (FilterReferenceCriteria<?>) criteria;
			controller.getModel().setCurrentAttribute(beanInfo.getAttributes().get(c.getAttribute().getAttrName()));
			controller.getModel().setCurrentOper(c.getOperator());
		}
		else if (criteria instanceof FilterSetCriteria)
		{
			tmpCriteria = criteria;
			FilterSetCriteria<?> c = (FilterSetCriteria<?>) criteria;
			// The OWOID attribute is not looked up in the bean info; a standalone AttributeInfo is
			// built for it instead.
			if (c.getAttribute().getAttrName().equals("OWOID")) 
			{
				AttributeInfo attrInfo = AttributeInfo.of("OWOID");
				attrInfo.setType(6);
				controller.getModel().setCurrentAttribute(attrInfo);
			}
			else 
			{
				controller.getModel().setCurrentAttribute(beanInfo.getAttributes().get(c.getAttribute().getAttrName()));
			}
			controller.getModel().setCurrentOper(c.getOperator());
		}
		else if (criteria instanceof FilterMembershipCriteria)
		{
			tmpCriteria = criteria;
			FilterMembershipCriteria<?> c = (FilterMembershipCriteria<?>) criteria;
			controller.getModel().setCurrentAttribute(beanInfo.getAttributes().get(c.getAttribute().getAttrName()));
			controller.getModel().setCurrentOper(c.getOperator());
		}
		
		// The criteria panel is updated only once an attribute is known.
		if (controller.getModel().getCurrentAttribute() != null)
			criteriaPanel.setCurrent(controller.getModel().getCurrentAttribute(), controller.getModel().getCurrentOper(), criteria);
			
		if (criteria != null)
		{
			// The panel's hidden flag becomes true only when filter properties are applied and the
			// criteria report themselves hidden.
			this.hidden = applyFilterProperties && criteria.isHidden();
			int propValue = criteria.getProperties();
			// Each set bit switches the matching model flag on, and clear bits switch nothing off.
			// Flags set by an earlier call therefore stay on. This is the inverse of
			// updateProperties.
			if (propValue != 0)
			{
				if ((propValue & FilterCriteriaProperty.HIDDEN.getValue()) != 0)
					controller.getModel().setHidden(true);
				if ((propValue & FilterCriteriaProperty.READONLY_ATTRIB.getValue()) != 0)
					controller.getModel().setReadOnlyAttribute(true);
				if ((propValue & FilterCriteriaProperty.READONLY_OPERAND.getValue()) != 0)
					controller.getModel().setReadOnlyOperand(true);
				if ((propValue & FilterCriteriaProperty.READONLY.getValue()) != 0)
					controller.getModel().setReadOnlyValue(true);
				if ((propValue & FilterCriteriaProperty.MANDATORY.getValue()) != 0)
					controller.getModel().setMandatory(true);
				if ((propValue & FilterCriteriaProperty.CASE_SENSITIVE.getValue()) != 0)
					controller.getModel().setCaseSensitive(true);
				if ((propValue & FilterCriteriaProperty.REGEX_MULTILINE.getValue()) != 0)
					controller.getModel().setMultiLine(true);
				if ((propValue & FilterCriteriaProperty.EXCLUDE_LOW_VALUE.getValue()) != 0)
					controller.getModel().setExcludeLowValue(true);
				if ((propValue & FilterCriteriaProperty.EXCLUDE_HIGH_VALUE.getValue()) != 0)
					controller.getModel().setExcludeHighValue(true);
			}
		}

		
		
	}
	/**
	 * Syncs the operator combo from the model's current operator name rather than from the
	 * argument, then resets the value editor with no criteria.
	 */
	public void operatorSelectionChange(FilterOperator oper)
	{
		bOperSelection.value(controller.getModel().getCurrentOperName());
		criteriaPanel.setCurrent(controller.getModel().getCurrentAttribute(), controller.getModel().getCurrentOper());
	}
	
	public BeanInfo getBeanInfo() {
		return beanInfo;
	}
	public void setBeanInfo(BeanInfo beanInfo) {
		this.beanInfo = beanInfo;
	}

	
	public void setEnabledExpression(String valueExpression)
	{
		this.enabledVE = valueExpression;
	}
	
	public void setRenderedExpression(String valueExpression)
	{
		this.renderedVE = valueExpression;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void showLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public boolean isPropertiesConfigEnabled() {
		return enablePropsConfig;
	}

	public void setPropertiesConfig(boolean enablePropertiesConfig) {
		this.enablePropsConfig = enablePropertiesConfig;
	}

	public boolean isPropertiesPanelOpen() {
		// Reads the controller's popup flag directly; showPropertiesPanel writes the same field.
		return controller.showPropertiesPopup;
	}

	public boolean isApplyFilterProperties() {
		return applyFilterProperties;
	}
	
	public void setApplyFilterProperties(boolean applyFilterProperties) {
		this.applyFilterProperties = applyFilterProperties;
		this.controller.setApplyFilterProperties(applyFilterProperties);
	}
	
	/**
	 * Closing the popup copies the checkbox state into the criteria panel through
	 * updateProperties; opening it only sets the flag.
	 */
	public void showPropertiesPanel(boolean isShowPropsPanel)
	{
		controller.showPropertiesPopup = isShowPropsPanel;
		if (!isShowPropsPanel)
		{
			updateProperties();
		}
	}

	/**
	 * Converts the model's boolean flags into property constants in a fixed order. The criteria
	 * panel stores them, and getCriteria later ORs them into the criteria's bit field.
	 */
	void updateProperties()
	{
		List<FilterCriteriaProperty> props = Lists.newArrayList();
		if (controller.getModel().isHidden())
		{
			props.add(FilterCriteriaProperty.HIDDEN);
		}
		if (controller.getModel().isReadOnlyAttribute())
		{
			props.add(FilterCriteriaProperty.READONLY_ATTRIB);
		}
		if (controller.getModel().isReadOnlyOperand())
		{
			props.add(FilterCriteriaProperty.READONLY_OPERAND);
		}
		if (controller.getModel().isReadOnlyValue())
		{
			props.add(FilterCriteriaProperty.READONLY);
		}
		if (controller.getModel().isMandatory())
		{
			props.add(FilterCriteriaProperty.MANDATORY);
		}
		if (controller.getModel().isCaseSensitive())
		{
			props.add(FilterCriteriaProperty.CASE_SENSITIVE);
		}
		if (controller.getModel().isMultiLine())
		{
			props.add(FilterCriteriaProperty.REGEX_MULTILINE);
		}
		if (controller.getModel().isExcludeLowValue())
		{
			props.add(FilterCriteriaProperty.EXCLUDE_LOW_VALUE);
		}
		if (controller.getModel().isExcludeHighValue())
		{
			props.add(FilterCriteriaProperty.EXCLUDE_HIGH_VALUE);
		}
		criteriaPanel.setProperties(props);
	}


}
