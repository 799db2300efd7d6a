package com.obviro.netview.ui.component.rc.filter.event;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.transport.filter.Filter;
import com.sun.faces.application.ApplicationAssociate;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.MethodInfo;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Choosing a saved filter in a table's filter list sets the list's index through its value binding,
 * and the setter emits the filter change to the table. The table's listener evaluates expressions
 * of its own on the same EL context; the binding being set must still count as resolved after the
 * emit, or the choice is refused ("ELResolver did not handle ... currentCFIndex") and not applied.
 */
public class FilterChangeEventTest
{
    private ComponentTest.TestContext faces;
    private Object received;

    @Before
    public void request()
    {
        AdapterFactory.bind();
        faces = new ComponentTest.TestContext();
        // the listener's method: it resolves another expression first, as the table does
        ApplicationAssociate.getInstance(faces.getExternalContext()).setExpressionFactory(new ExpressionFactory() {
            public MethodExpression createMethodExpression(ELContext context, final String expression, Class returnType, Class[] params)
            {
                return new MethodExpression() {
                    public MethodInfo getMethodInfo(ELContext context) { return null; }
                    public Object invoke(ELContext context, Object[] params)
                    {
                        // This plays the table's listener, whose own evaluation on the shared EL
                        // context clears the resolved flag.
                        context.setPropertyResolved(false);
                        // The event is recorded so the test can check that the emit handed over
                        // the same object.
                        received = params[0];
                        return null;
                    }
                    public String getExpressionString() { return expression; }
                    // Equality by identity keeps each created expression distinct.
                    public boolean equals(Object o) { return this == o; }
                    public int hashCode() { return expression.hashCode(); }
                    public boolean isLiteralText() { return false; }
                };
            }
            public ValueExpression createValueExpression(ELContext context, String expression, Class type) { throw new UnsupportedOperationException(); }
            public ValueExpression createValueExpression(Object instance, Class type) { throw new UnsupportedOperationException(); }
            public Object coerceToType(Object obj, Class type) { throw new UnsupportedOperationException(); }
        });
    }

    @After
    public void release()
    {
        faces.release();
    }

    @Test
    public void emitFromASetterLeavesTheBindingResolved()
    {
        FilterChangeEvent event = new FilterChangeEvent(this, "#{manager.filterChanged}");
        ELContext el = FacesContext.getCurrentInstance().getELContext();
        el.setPropertyResolved(true); // the EL implementation marks the set property resolved before the setter runs

        // The emit runs while the flag is set, as it would inside the binding's setter.
        event.newFilter(new Filter("Contact")).emit();

        assertSame(event, received);
        // The emit must put back the resolved flag the listener cleared, or the EL implementation
        // refuses the set.
        assertTrue(el.isPropertyResolved());
    }
}
