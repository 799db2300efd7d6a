package com.obviro.web.component.common;

import com.obviro.web.component.common.events.UpdateRequestEvent;
import com.obviro.web.component.util.ContextUtil;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

/**
 * This component registers a update rate for the dom polling requests.
 */
public class UpdateInterval extends UIComponentBase {
	/**
	 * Component type for faces configuration.
	 */
	public static final String COMPONENT_TYPE = "com.obviro.faces.UpdateInterval";

	/**
	 * Component family for faces configuration.
	 */
	public static final String COMPONENT_FAMILY = "javax.faces.UpdateInterval";

	public UpdateInterval() {
		super();
		setRendererType(COMPONENT_TYPE);
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * The time for the polling interval in seconds.
	 */
	Integer timeout;

	/**
	 * Indicates whether this element has changed since the last encoding
	 * 
	 */
	boolean hasChanged;

	/**
	 * Contols whether the poller should run or not.
	 */
	Boolean active;

	/**
	 * Listener notifying us about events to update the page.
	 */
	MethodExpression updateListener;

	/**
	 * Index order here must stay in step with restoreState.
	 */
	@Override
	public Object saveState(FacesContext context) {
		Object[] values = new Object[5];
		values[0] = super.saveState(context);
		values[1] = timeout;
		values[2] = active;
		values[3] = updateListener;
		values[4] = hasChanged;
		return values;
	}
	/**
	 * @return the time for the polling interval in seconds, or -1 if not set
	 */
	public Integer getTimeout() {
		if (timeout != null) {
			return timeout;
		}
		ValueExpression ve = getValueExpression("timeout");
		if (ve != null) {
			return (Integer) ve.getValue(getFacesContext().getELContext());
		}
		return -1;
	}
	/**
	 * Time interval at which to look for updates.
	 */
	public void setTimeout(Integer timeout) {
		// Any new value, including setting the same value for the first time, marks the component
		// changed so the renderer sends a fresh client-side setup.
		if (this.timeout == null || !this.timeout.equals(timeout)) {
			hasChanged = true;
		}
		this.timeout = timeout;
	}
/**
 * Rest the changed flag.
 */
	void resetChanged() {
		hasChanged=false;
	}
/**
 * Checks whether we should do a full update.
 */
	boolean hasChanged() {
		return hasChanged;
	}
/**
 * Should we be actively checking for changes?
 */
	public Boolean isActive() {
		// Without a timeout the poller is never active, whatever "active" says.
		if (getTimeout() == -1) {
			return false;
		}
		if (active != null) {
			return active;
		}
		ValueExpression ve = getValueExpression("active");
		if (ve != null) {
			return (Boolean) ve.getValue(getFacesContext().getELContext());
		}
		return false;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public MethodExpression getUpdateListener() {
		return updateListener;
	}

	public void setUpdateListener(MethodExpression updateListener) {
		this.updateListener = updateListener;
	}



	/**
	 * Wraps the expression as a void method taking an UpdateRequestEvent, matching how broadcast
	 * invokes it.
	 */
	public void setUpdateListener(String updateListenerExpression) {
		updateListener = ContextUtil.voidMethodExpression( updateListenerExpression,
				UpdateRequestEvent.class);

	}
	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		timeout = (Integer) values[1];
		active = (Boolean) values[2];
		updateListener = (MethodExpression) values[3];
		// Unboxing here requires index 4 to hold a Boolean, as saveState writes it.
		hasChanged = (Boolean) values[4];
	}

	@Override
	public void broadcast(FacesEvent facesEvent) throws AbortProcessingException {
		// Registered FacesListeners are notified first; the method expression listener runs after
		// them.
		super.broadcast(facesEvent);
		FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesEvent instanceof UpdateRequestEvent) {
			MethodExpression me = getUpdateListener();
			if (me != null) {
				me.invoke(facesContext.getELContext(), new Object[] { facesEvent });
			}
		}
	}
}
