package com.obviro.nvcore.app.faces;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

/**
 * Adds faces messages for components of the current request.
 */
public class FacesMessages {

    /**
     * Queues an error message for the component and marks an input invalid.
     */
    public void addError(UIComponent component, String summary, String detail) {
        // Must run inside a faces request, since it uses the current context.
        FacesContext fc = FacesContext.getCurrentInstance();
        // A null component gives a null client id, which JSF treats as a global message not tied
        // to any component.
        String clientId = component == null ? null : component.getClientId(fc);
        fc.addMessage(clientId, new FacesMessage(FacesMessage.SEVERITY_ERROR, summary, detail));
        // Only inputs can be marked invalid; the validation failure then stops the model update
        // for this request.
        if (component instanceof UIInput) {
            ((UIInput) component).setValid(false);
        }
    }
}
