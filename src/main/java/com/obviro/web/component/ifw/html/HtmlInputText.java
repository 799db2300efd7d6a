/*
 * A text input that uses its own renderer type and adds a placeHolder property.
 * Html5InputTextRenderer reads that property to write the HTML placeholder attribute. A directly
 * set value wins over a placeHolder value expression, and the set value is kept in saved state
 * next to the parent's.
 */
package com.obviro.web.component.ifw.html;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * HtmlInputText extends existing ICEfaces HtmlInputText component.
 */
public class HtmlInputText extends com.icesoft.faces.component.ext.HtmlInputText {

    private static final String RENDERER_TYPE = "com.obviro.faces.HtmlInputText";

    private String placeHolder;

    public HtmlInputText() {
        setRendererType(RENDERER_TYPE);
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // Index 0 holds the parent state and index 1 the placeholder, mirroring saveState, so both
        // methods must change together.
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        placeHolder = (String) values[1];
    }

    @Override
    public Object saveState(FacesContext context) {
        Object[] values = new Object[2];
        values[0] = super.saveState(context);
        values[1] = placeHolder;
        return values;
    }

    public String getPlaceHolder() {
        String v;
        // Null here means never set, so the expression is consulted; with neither present the
        // result is null and the renderer writes no attribute.
        if (this.placeHolder != null) {
            v = this.placeHolder;
        } else {
            ValueExpression ve = getValueExpression("placeHolder");
            v = (String) (ve != null ? ve.getValue(getFacesContext().getELContext()) : null);
        }
        return v;
    }

    public void setPlaceHolder(String _placeHolder) {
        placeHolder = _placeHolder;
    }
}
