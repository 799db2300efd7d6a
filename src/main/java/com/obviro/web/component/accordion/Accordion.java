/*
 * Holds the state of an accordion component: items, title color, mode and an action-listener
 * method expression. AccordionRenderer reads that state to write the markup, and its decode queues
 * an AccordionClickEvent. That event comes back through broadcast, which passes it to the bound
 * action listener.
 */
package com.obviro.web.component.accordion;

import com.obviro.web.component.util.JavaScriptUtil;

import java.util.List;

import javax.el.MethodExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

public class Accordion extends UIComponentBase{
	
    public static final String COMPONENT_FAMILY = "com.obviro.faces.Accordion";
    
    public static final String RENDERER_TYPE = "com.obviro.faces.AccordionRenderer";
    
    private String accordionWidth;
    
    /**
     * The renderer calls size() on this list, so it must be set before the component is encoded.
     */
    private List<AccordionItem> items;
    
    private String value;
    
    /**
     * The renderer writes it as the background-color of every item header.
     */
    public String titleColor;
    
    private MethodExpression actionListener;
    
    /**
     * DEFAULT shows each description under its title and, when an icon is set, an icon panel below
     * it; SIMPLE_DESCRIPTION_AS_CONTENTS shows the description as the item body instead.
     */
    public enum Mode{
    	DEFAULT,
    	SIMPLE_DESCRIPTION_AS_CONTENTS
    }
    
    private Mode mode = Mode.DEFAULT;

    /**
     * Needs an active FacesContext, because the script includes go through
     * FacesContext.getCurrentInstance().
     */
    public Accordion() {
    	setRendererType(RENDERER_TYPE);
    	// include the jQuery and jQuery UI scripts
    	JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), "/support/js/jquery/jquery-1.7.1.min.js");
    	JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), "/support/js/jquery/jquery-ui.min.js");
   
    }
    
    public String getFamily() {
		return COMPONENT_FAMILY;
	}
    
    public MethodExpression getActionListener() {
		return actionListener;
	}
    
    public void setActionListener(MethodExpression actionListener) {
		this.actionListener = actionListener;
	}
    
    @Override
    public void broadcast(FacesEvent event) throws AbortProcessingException {
    	// The superclass delivers the event to the registered FacesListeners first, so
    	// AccordionClickListener instances run before the method expression.
    	super.broadcast(event);    	
        FacesContext facesContext = FacesContext.getCurrentInstance(); 
    	if(event instanceof AccordionClickEvent){
    		MethodExpression me = getActionListener();    		
    		if (me != null) {    			
                // The bound method receives the event as its single argument, so its signature
                // must accept one AccordionClickEvent-compatible parameter.
                me.invoke(facesContext.getELContext(), new Object[]{event});   
            }    		
    	}
    }

    public String getAccordionWidth() {
		return accordionWidth;
	}

	public void setAccordionWidth(String accordionWidth) {
		this.accordionWidth = accordionWidth;
	}

	public void setMode(Mode mode){
    	this.mode = mode;
    }
    
    public Mode getMode(){
    	return mode;
    }

	public List<AccordionItem> getItems() {
		return items;
	}

	public void setItems(List<AccordionItem> items) {
		this.items = items;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

}
