/*
 * Renders an EnhancedMessages component. When growl is off, it hands the whole job to the standard
 * ICEfaces messages renderer. When growl is on, it attaches or reattaches a DOM context and
 * gathers either the global messages or all queued messages. It then clears the render-later
 * markers on the enclosing form and the component, and prints each message to standard output.
 */
package com.obviro.web.component.ifw.html.renderkit;

import com.obviro.web.component.ifw.html.EnhancedMessages;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.renderkit.dom_html_basic.MessagesRenderer;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIMessages;
import javax.faces.context.FacesContext;

public class EnhancedMessagesRenderer extends MessagesRenderer {

    static final String ATTR_RENDER_LATER = "$render-later$";

    static final String ATTR_MSG = "$ice-msgs$";

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent uiComponent) throws IOException {

        validateParameters(facesContext, uiComponent, UIMessages.class);

        EnhancedMessages component = (EnhancedMessages) uiComponent;
        if (!component.isGrowlEnabled()) {
            super.encodeEnd(facesContext, uiComponent);
            return;
        }

        // The presence of the key, not its value, decides whether to reattach to the existing DOM
        // context or attach a fresh one.
        boolean renderLater = component.getAttributes().containsKey(ATTR_RENDER_LATER);

        DOMContext domContext = null;
        if (!renderLater) {
            domContext = DOMContext.attachDOMContext(facesContext, component);
        } else {
            domContext = DOMContext.reattachDOMContext(facesContext, component);
        }

        Iterator<FacesMessage> msgIter = null;

        boolean retrieveGlobalMessagesOnly = component.isGlobalOnly();
        if (retrieveGlobalMessagesOnly) {
            // A null client id asks JSF for only the messages not tied to any component.
            msgIter = facesContext.getMessages(null);
        } else {
            msgIter = facesContext.getMessages();
        }
        
        if(renderLater) {
            UIComponent uiform = findForm(uiComponent);
            // Both markers are removed only when an enclosing form is found; with no form, the
            // component keeps its render-later marker.
            if (uiform != null) {
                uiform.getAttributes().remove(ATTR_MSG);
                uiComponent.getAttributes().remove(ATTR_RENDER_LATER);                
            }
        }
       
        if (msgIter != null && msgIter.hasNext()) {
            while (msgIter.hasNext()) {
                FacesMessage msg = msgIter.next();
                // Each message goes only to standard output; nothing for it is added to the DOM
                // here.
                System.out.println("msg = " + msg.getSummary() + "," + msg.getDetail());
            }
        }
        
        domContext.stepOver();
    }

    /**
     * Returns true unless the component's "visible" attribute is set to false.
     */
    private boolean isVisible(EnhancedMessages component) {
        // An absent attribute counts as visible.
        Boolean visible = (Boolean) component.getAttributes().get("visible");
        return visible == null || visible.booleanValue();
    }
}
