/*
 * Renders a breadcrumb trail and turns clicks on it into navigation events. The inherited
 * encodeBegin builds the root div, then renderEncodeBegin adds a list holding a home entry and one
 * entry per NavItem in the bar's stack, oldest first. Every entry but the last becomes a link that
 * partially submits the enclosing form. On the next request decode maps the clicked index back
 * onto the stack, pops the stack down to the chosen entry and queues a NavigationEvent.
 */
package com.obviro.web.component.bars.renderkit;

import com.obviro.web.component.bars.NavigationBar;
import com.obviro.web.component.bars.events.NavigationEvent;
import com.obviro.web.component.bars.items.NavItem;
import com.obviro.web.component.util.ComponentUtils;
import com.icesoft.faces.context.DOMContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NavigationBarRenderer extends PanelBarRenderer {

    // constants
    static final String ROOT_CLASS = "ui-breadcrumb ui-module ui-widget ui-widget-header ui-corner-all";
    
    static final String HOME_CLASS = "ui-icon ui-icon-home";
    static final String SEPERATOR_CLASS = "ui-breadcrumb-chevron ui-icon ui-icon-triangle-1-e";
    
    static final String SPAN_CAP_CLASS = "ui-breadcrumb-cap"; 
    
    @Override
    public void decode(FacesContext facesContext, UIComponent uiComponent) {
        // Validate parameters
        validateParameters( facesContext, uiComponent, NavigationBar.class);
        // A disabled bar ignores the request, so nothing is popped and no event is queued.
        if (((NavigationBar)uiComponent).isDisabled())
            return;

        Map<String,String> params = facesContext.getExternalContext().getRequestParameterMap();
        
        // Only click submissions are handled; other ICEfaces event types leave the stack
        // untouched.
        if(params.containsKey("ice.event.type") && "onclick".equals(params.get("ice.event.type"))) {

            String clientId = uiComponent.getClientId(facesContext);
            
            // Targets from other components are ignored by requiring this bar's client id within
            // the target id.
            if(params.containsKey("ice.event.target") && params.get("ice.event.target").contains(clientId)) {

                String itemId = params.get("ice.event.target");
                 
                // Keeps only the last colon-separated segment, which decode expects to be the
                // index createLink rendered; a target ending in ":2" yields "2".
                itemId = itemId.substring(itemId.lastIndexOf(':')+1);

                if(itemId.indexOf("_") > -1) return; // if item id is something like 'zsdfzsD_3' then it's another component (since navigation ids are integers)
                
                Integer index;
                // A non-numeric segment means the click did not come from a navigation link, so
                // the request is ignored.
                try {
                    index = Integer.parseInt(itemId);
                } catch (NumberFormatException e) {
                    return;
                }

                Stack<NavItem> stack = ((NavigationBar)uiComponent).getItems();
                
                if(index == 0 && stack.size() == 0) {

                	// user clicked home while it was already selected..fire an navigation event
                    
                	uiComponent.queueEvent(new NavigationEvent(uiComponent,true));
                    return;
                }
                
                // Links carry the indexes 0 to size-1 because the newest item is plain text, so
                // any other index is ignored.
                if(index < 0 || index >= stack.size()) return;
                
                NavItem item = stack.get(index);
                
                // Pops up to and including the element at index, which leaves entry index-1 on
                // top. NavItem does not override equals, so the match is by reference. With stack
                // [A,B,C] rendered as home(0), A(1), B(2), C: clicking B gives index 2 and item C,
                // pops once, and leaves B on top as the selection. Clicking home gives item A and
                // empties the stack, so that event carries the bar's context value.
                while(!stack.pop().equals(item)) 
                    ;;
                
                // peek will now return the new selected item
                    
                if(index == 0) 
                    uiComponent.queueEvent(new NavigationEvent(uiComponent,true,((NavigationBar)uiComponent).getContextValue()));
                else
                    uiComponent.queueEvent(new NavigationEvent(((NavigationBar)uiComponent),stack.peek()));
                
                return;
            }
        }
    }
    
    /**
     * Called by the inherited encodeBegin after the root div has received its class from
     * getRootStyle. Builds a div with hidden overflow that holds the ul receiving every entry.
     */
    @Override
	protected void renderEncodeBegin(FacesContext facesContext, DOMContext domContext, Element root,UIComponent uiComponent) throws IOException {

		String clientId = uiComponent.getClientId(facesContext);

        NavigationBar component = (NavigationBar)uiComponent;

        // sub-container for controlling layout of the navigation elements
        Element innerRoot = domContext.createElement("div");
        innerRoot.setAttribute("style", "overflow:hidden;");
        ComponentUtils.applyId(innerRoot, clientId, "inr");
        root.appendChild(innerRoot);
        
        Element itemRoot = domContext.createElement("ul");
        ComponentUtils.applyId(itemRoot, clientId, "itemr");
        innerRoot.appendChild(itemRoot);
     

        UIComponent f = findForm(uiComponent);
        
        // The links submit the enclosing form by its client id, so without a form only the empty
        // list is rendered and a message goes to standard output.
        if(f == null) {
        	
        	System.out.println("NO FORM FOUND FOR NAVIGATION BAR COMPONENT.. NOT RENDERING");
        	return;
        }
        
        String fid = f.getClientId(facesContext);

        // Both helpers use the ul's id as the prefix for the ids of the entries they create.
        createFirst(domContext, component, itemRoot, itemRoot.getAttribute("id"), fid);
        createChildren(domContext, component, itemRoot, itemRoot.getAttribute("id"), fid);
    }
    
    /**
     * The home entry is a link only when the stack has items. With an empty stack its icon and
     * optional caption are rendered as plain content.
     */
    protected void createFirst(DOMContext domContext, NavigationBar uiComponent, Element itemRoot, String parentId, String formId) {

        Element li = domContext.createElement("li");
        ComponentUtils.applyId(li, parentId, "home");
        itemRoot.appendChild(li);
        
        Element span = domContext.createElement("span");
        span.setAttribute("class", HOME_CLASS+" first");
        ComponentUtils.applyId(span,parentId + ':' +"hmsp", "0");

        Element outer = domContext.createElement("div");
        ComponentUtils.applyId(outer, parentId + ':' + "out", "0");
        outer.appendChild(span);

        String homeText = uiComponent.getValue();

 
        // The bar's value supplies an optional caption beside the home icon.
        if(homeText != null) {
        	
        	Element txt = domContext.createElement("div");
        	txt.setAttribute("class", SPAN_CAP_CLASS);
        	txt.setAttribute("style", "display:inline-block");
        	txt.appendChild(domContext.createTextNode(homeText));
        	
            ComponentUtils.applyId(txt, parentId + ':' + "txt", "0");
            
            outer.appendChild(txt);
        }

        // if there need items in the navigation, then we need to render the home element as a link.
        if(uiComponent.itemCount() > 0) {
        	
        	// Link index 0 is what decode treats as a click on home.
        	li.appendChild(createLink(domContext, outer, li.getAttribute("id"), formId, 0));
            li.appendChild(createSeperator(domContext, parentId + ':' + "home"));
        }
        else
            li.appendChild(outer);
     
        
    }
    
    /**
     * index is the entry's position counted from 1 after home. hasMore is false only for the
     * newest item, which is rendered as plain text with the navbarlast class and cannot be
     * clicked.
     */
    protected void createItem(DOMContext domContext, NavItem item, Element itemRoot, String parentId, String formId, int index, boolean hasMore) {
        
        Element li = domContext.createElement("li");
        ComponentUtils.applyId(li, parentId, "i"+index);
        
        itemRoot.appendChild(li);
        
        // if there are more items, then render as a link.  Otherwise, just render 
        // a simple span since we don't have to worry about clicking on it.
        if(hasMore) {
            
        	li.appendChild(createLink(domContext, domContext.createTextNode(item.getTitle()), li.getAttribute("id"), formId, index));
            li.appendChild(createSeperator(domContext, li.getAttribute("id")));
            
        }        
        else  {  // last item of the list
        	
        	li.setAttribute("class", "navbarlast");
            li.appendChild(domContext.createTextNode(item.getTitle()));
        }
    }
    
    protected void createChildren(DOMContext domContext, NavigationBar uiComponent, Element itemRoot, String parentId,String formId) {
        
        if(uiComponent.itemCount() > 0) {
            
             Iterator<NavItem> it = uiComponent.getItems().iterator();
             
             // Numbering starts at 1 because 0 belongs to home. A Stack iterates from bottom to
             // top, so the oldest item is rendered first and entry k comes from stack position
             // k-1.
             int idx = 1;
             while(it.hasNext()) {
                 
                 NavItem item = it.next(); 
                 createItem(domContext, item, itemRoot, parentId,formId, idx,it.hasNext());
                 idx++;
             }
        }
    }
    
    protected Element createLink(DOMContext domContext, Node child, String parentId, String formId, int index) {
        
        Element a = domContext.createElement("a");
        a.setAttribute("href","#");
        // Clicking submits the enclosing form through ICEfaces' iceSubmitPartial, passing the
        // clicked element; decode then looks for this bar's client id in ice.event.target.
        a.setAttribute("onclick","iceSubmitPartial( document.forms['" + formId + "'], this,event);");
        ComponentUtils.applyId(a, parentId, String.valueOf(index));

        a.appendChild(child);
        return a;
    }
    
    /**
     * The chevron span follows each clickable entry, and its id adds "sep" to the given parent id.
     */
    protected Element createSeperator(DOMContext domContext, String parentId) {
        
        Element sep = domContext.createElement("span");
        ComponentUtils.applyId(sep, parentId, "sep");
        sep.setAttribute("class", SEPERATOR_CLASS);
        return sep;
    }
    
    @Override
    protected String getRootStyle() {
        
    	return ROOT_CLASS;
    }
    
    /**
     * Returning false makes the inherited encodeBegin skip the PanelBar-specific classes and
     * styles and use getRootStyle for the root class.
     */
    protected boolean isPanelBar() {
        
    	return false;
    }
    
    /**
     * Only validates, so no JSF children of the bar are encoded; all content comes from
     * renderEncodeBegin.
     */
    @Override
    public void encodeChildren(FacesContext facesContext, UIComponent uiComponent) throws IOException {
    	
    	validateParameters( facesContext, uiComponent, null );
    }
}
