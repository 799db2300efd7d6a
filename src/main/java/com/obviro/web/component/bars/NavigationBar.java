/*
 * Holds a panel's navigation items in a lazily created stack, plus value, contextValue and
 * disabled. Each getter for these returns the local field when set and otherwise evaluates the
 * same-named value expression. broadcast forwards NavigationEvent instances to an item-listener
 * method expression built from a string. saveState and restoreState carry all of these across
 * requests in a fixed six-slot array.
 */
package com.obviro.web.component.bars;

import com.obviro.web.component.bars.events.NavigationEvent;
import com.obviro.web.component.bars.items.NavItem;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.VE;

import java.util.List;
import java.util.Stack;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

public class NavigationBar extends HtmlPanelGroup implements VE {
	
	public static final String COMPONENT_TYPE = "com.obviro.faces.bars.NavBar";
	public static final String COMPONENT_FAMILY = "javax.faces.bars.NavBar";

	/**
	 * Stays null until addItem or addItems runs, so getItems can return null while itemCount
	 * returns 0.
	 */
	Stack<NavItem> stack;
	
	String value;
	
	Comparable<?> contextValue;
	
	MethodExpression itemListener;
	
	Boolean disabled;
	
	public NavigationBar() {
		setRendererType(COMPONENT_TYPE);
	}
	
	public String getFamily() {
		return COMPONENT_FAMILY;
	}
	
	public String getValue() {
		// A local value set through setValue wins over the "value" expression; the expression
		// result is cast to String.
		if (value!=null)
			return value;
		
		ValueExpression ve = getValueExpression("value");
		return ve !=null ? (String)ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setValue(String value) {
		this.value = value;
	}

	
	public Boolean isDisabled() {
		if (disabled!=null)
			return disabled;
		
		ValueExpression ve = getValueExpression("disabled");
		// Falls back to Boolean.FALSE when neither a local value nor a "disabled" expression
		// exists.
		return ve !=null ? (Boolean)ve.getValue(getFacesContext().getELContext()) : Boolean.FALSE;
	}	
	
	/**
	 * Once called, the "disabled" expression is no longer consulted.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	
	@SuppressWarnings("unchecked")
	public <T extends Comparable<?>> T getContextValue() {
		if (contextValue!=null)
			return (T)contextValue;
		
		ValueExpression ve = getValueExpression("contextValue");
		return ve !=null ? (T)ve.getValue(getFacesContext().getELContext()) : null;
	}

	public void setContextValue(Comparable<?> contextValue) {
		this.contextValue = contextValue;
	}

	public void addItem(NavItem item) {
		if (stack==null) 
			stack = new Stack<NavItem>();
		// Stack.add appends, so items keep insertion order with the last added on top.
		stack.add(item);
	}

	public void addItems(List<NavItem> nItems) {
		if (stack==null) 
			stack = new Stack<NavItem>();
		stack.addAll(nItems);
	}
	
	public void clear() {
		if (stack !=null)
			stack.clear();
	}
	
	public int itemCount() {
		if (stack !=null)
			return stack.size();
		return 0;
	}	
	
	public Stack<NavItem> getItems() {
		return stack;
	}

	public MethodExpression getItemListener() {
		return itemListener;
	}
	
	/**
	 * A null string leaves any earlier listener in place. Otherwise the expression is built by
	 * ContextUtil.voidMethodExpression with NavigationEvent as its parameter type, matching the
	 * argument that broadcast passes.
	 */
	public void setItemListener(String itemListenerExp) {
		if (itemListenerExp==null) 
			return;
		itemListener = ContextUtil.voidMethodExpression(itemListenerExp,NavigationEvent.class);
	}	
	
	@Override
	public void broadcast(FacesEvent event) throws AbortProcessingException {
        super.broadcast(event);
        FacesContext facesContext = FacesContext.getCurrentInstance();
		if(event instanceof NavigationEvent) {
			MethodExpression me = getItemListener();
            if (me != null) {
                // The listener runs after the superclass has delivered the event to the registered
                // FacesListeners.
                me.invoke(facesContext.getELContext(), new Object[]{event});
            }
			
		}		
	}

	@Override
	public Object saveState(FacesContext context) {
		// The slot order must match restoreState: super state, stack, value, itemListener,
		// contextValue, disabled.
		Object[] values = new Object[6];
		values[0] = super.saveState(context);
		values[1] = stack;
		values[2] = value;
		values[3] = itemListener;
		values[4] = contextValue;
		values[5] = disabled;
		return values;
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[])state;
		super.restoreState(context, values[0]);
		stack 		= 	(Stack<NavItem>)values[1];
		value 		= 	(String)values[2];
		itemListener	=	(MethodExpression)values[3];
		contextValue	=	(Comparable<?>)values[4];
		disabled	=	(Boolean)values[5];		
	}		
}
