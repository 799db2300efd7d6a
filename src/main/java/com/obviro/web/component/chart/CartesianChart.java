package com.obviro.web.component.chart;

import com.obviro.netview.controllers.NVManager;
import com.obviro.web.component.chart.events.ItemSelectEvent;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

/**
 * Base of the charts drawn by a client script from the chart value: holds the value, the script name
 * (widgetVar), the wmode of the player, the item select listener and the keys under which the renderers
 * register the chart's resources for the session.
 */
public abstract class CartesianChart extends UIComponentBase {

    /**
     * A locally set value; null means the "value" expression is used.
     */
    protected Object value;
    /**
     * True until the chart has been rendered once (see isNew), or again after a forced refresh.
     */
    protected boolean isNew = true;
    private String widgetVar;
    private String wmode;
    private MethodExpression itemSelectListener;
    /**
     * Transient, so it is looked up again after the component has been serialized.
     */
    private transient String sessionKey;

    public Object getValue() {
        if (value != null) {
            return value;
        }
        ValueExpression ve = getValueExpression("value");
        return ve != null ? ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getWidgetVar() {
        if (widgetVar != null) {
            return widgetVar;
        }
        ValueExpression ve = getValueExpression("widgetVar");
        // Without a local value or an expression, the component id names the script; for id
        // "sales" the script is "sales".
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : getId();
    }

    public void setWidgetVar(String widgetVar) {
        this.widgetVar = widgetVar;
    }

    public String getWmode() {
        if (wmode != null) {
            return wmode;
        }
        ValueExpression ve = getValueExpression("wmode");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setWmode(String wmode) {
        this.wmode = wmode;
    }

    public MethodExpression getItemSelectListener() {
        return itemSelectListener;
    }

    public void setItemSelectListener(MethodExpression itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Key of the chart settings registered for the session.
     */
    public String getKey() {
        // For id "sales" this is "salesName"; getDataKey gives "salesData".
        return getId() + "Name";
    }

    /**
     * Key of the chart data registered for the session.
     */
    public String getDataKey() {
        return getId() + "Data";
    }

    /**
     * The session the chart resources are registered for; looked up once per instance.
     */
    public String getSessionKey() {
        if (sessionKey == null) {
            sessionKey = NVManager.getSessionId();
        }
        return sessionKey;
    }

    /**
     * True on the first call after the chart was created or refreshed, false afterwards: the renderer
     * redraws a new chart completely and only updates it later.
     */
    public boolean isNew() {
        // Reading clears the flag, so only the first render after creation or refresh sees true.
        boolean result = isNew;
        isNew = false;
        return result;
    }

    /**
     * Marks the chart as new, so that its next render draws it again completely.
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Item select events go to the listeners added to the component, then to the bound method.
     */
    @Override
    public void broadcast(FacesEvent event) throws AbortProcessingException {
        // Listeners added to the component run before the bound method.
        super.broadcast(event);
        if (event instanceof ItemSelectEvent && itemSelectListener != null) {
            // The event is the only argument passed to the bound method.
            itemSelectListener.invoke(getFacesContext().getELContext(), new Object[] { event });
        }
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slots must match restoreState: 0 superclass, 1 value, 2 widgetVar, 3 wmode, 4 listener,
        // 5 isNew.
        Object[] values = new Object[6];
        values[0] = super.saveState(context);
        values[1] = value;
        values[2] = widgetVar;
        values[3] = wmode;
        values[4] = saveAttachedState(context, itemSelectListener);
        // Kept in the state, so a chart already drawn is not drawn anew on the next request.
        values[5] = isNew;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        value = values[1];
        widgetVar = (String) values[2];
        wmode = (String) values[3];
        itemSelectListener = (MethodExpression) restoreAttachedState(context, values[4]);
        // Unboxing: the slot must hold a Boolean, which saveState always stores.
        isNew = (Boolean) values[5];
    }
}
