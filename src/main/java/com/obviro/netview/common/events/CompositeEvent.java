package com.obviro.netview.common.events;

import com.obviro.web.component.util.ContextUtil;

import java.util.EventObject;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.faces.context.FacesContext;

/**
 * An event that, when emitted, calls a void EL method with itself as the only argument.
 */
public abstract class CompositeEvent extends EventObject implements ICompositeEvent {

    private static final long serialVersionUID = 7758916448958826928L;

    private MethodExpression target;

    public CompositeEvent(Object source, String elTargetExpression) {
        super(source);
        // The EL expression is resolved once, at construction, against this event's runtime class.
        target = ContextUtil.voidMethodExpression(elTargetExpression,this.getClass());
    }

    @Override
    public void emit() {
        // Requires an active FacesContext; outside a JSF request there is no ELContext to invoke
        // with. An event emitted from a setter runs inside the setter's EL evaluation, which the
        // invocation must not leave unresolved.
        ELContext context = FacesContext.getCurrentInstance().getELContext();
        boolean resolved = context.isPropertyResolved();
        target.invoke(context, new Object[] {this});
        context.setPropertyResolved(resolved);
    }

}
