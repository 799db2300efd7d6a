/*
 * A messages component with one added flag, growlEnabled, which its renderer reads to choose
 * growl-style output. A value set directly wins over a growlEnabled value expression. A directly
 * set value is kept in the saved state, next to the parent's state.
 */
package com.obviro.web.component.ifw.html;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

public class EnhancedMessages extends HtmlMessages {

    public static final String COMPONENT_FAMILY = "com.obviro.faces.EnhancedHtmlMessages";

    public static final String RENDERER_TYPE = "com.obviro.faces.EnhancedMessages";

    public static final String VE_GROWL_ENABLED = "growlEnabled";

    /**
     * Boxed so that null means never set directly, which makes isGrowlEnabled fall back to the
     * value expression.
     */
    Boolean isGrowlEnabled;

    public EnhancedMessages() {
        setRendererType(RENDERER_TYPE);
    }

    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public void setGrowlEnabled(boolean isGrowlEnabled) {
        this.isGrowlEnabled = isGrowlEnabled;
    }

    public boolean isGrowlEnabled() {
        if (isGrowlEnabled != null) {
            return isGrowlEnabled.booleanValue();
        } else {
            ValueExpression ve = getValueExpression(VE_GROWL_ENABLED);
            // With neither a set value nor a growlEnabled expression, the flag reads as false.
            return ve != null ? ((Boolean)
                ve.getValue(getFacesContext().getELContext())).booleanValue() : false;
        }
    }

    public Object saveState(FacesContext context) {
        // Slot order must match restoreState: index 0 holds the parent state and index 1 holds the
        // flag, so the two methods change together.
        Object values[] = new Object[2];
        values[0] = super.saveState(context);
        values[1] = this.isGrowlEnabled;
        return values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        this.isGrowlEnabled = (Boolean) values[1];
    }

}
