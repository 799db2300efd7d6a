package com.obviro.netview.ui.component;

import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * Component controller that tracks a set of component IDs and exposes certain
 * properties of the tracked component IDs to component expression templates. To 
 * enable time-efficient EL resolution, the "rendered" property of tracked components
 * will be exposed to the expression evaluation context of all other component
 * templates via a map that acts as a shared delegate. Enables complex and potentially
 * expensive expressions to be evaluated once, rather than once per reference.
 * 
 *
 * In the context of the the same form, component IDs must be unique. To express
 * this, a stack is used to track multiple sets of IDs.
 * 
 * Tracked component IDs should not have a dependency on any other tracked component
 * to avoid state modification while evaluating "rendered" vs rendering itself. 
 * For example, if a component's rendered property dependency on a bean that has been
 * modified as the result of evaluating another tracked component's "rendered" property.
 * 
 */
public class FormByPassController
{


    static final String CID = "formByPassCntrl";

    /**
     * Each entry is one scope of tracked "rendered" expressions; the bottom map is never popped,
     * so peek always has a map after initStack.
     */
    Stack<Map<String, ValueExpression>> stack;

    EvalMap evalMap;

    FormByPassController()
    {
        this.initStack();
        this.evalMap = new EvalMap(this);
    }

    /**
     * Initialize FBPC. Should be called on beanRefresh. Must be called at least
     * once.
     */
    public static void initialize()
    {
        // Re-initialising an existing controller only resets its stack, so EL references to the
        // registered instance stay valid.
        if (isActive())
            instance().initStack();
        else
            ComponentRegistry.register(CID, new FormByPassController());
    }

    public static boolean isActive()
    {
        return ComponentRegistry.get(CID) != null;
    }

    static FormByPassController instance()
    {
        return (FormByPassController) ComponentRegistry.get(CID);
    }

    void initStack()
    {
        // Clearing rather than replacing keeps the same stack object for any holder of it; the
        // base map is then re-added.
        if (this.stack == null)
            stack = new Stack<Map<String, ValueExpression>>();
        else
            stack.clear();
        stack.add(new HashMap<String, ValueExpression>());
    }

    /**
     * 
     * Track the "rendered" ValueExpression of a component
     * 
     * @param componentId
     *            required id for component
     * @param expression
     *            rendered expression of input component
     * @return proxy "rendered" expression referencing the FBPC-managed map
     * 
     */
    public static ValueExpression createExpression(String componentId, ValueExpression expression)
    {
        if (isActive())
        {
            // Registering under an existing ID in the current scope replaces the earlier
            // expression, so IDs must be unique per scope.
            Map<String, ValueExpression> map = instance().stack.peek();
            if (map != null)
            {
                map.put(componentId, expression);
                // The returned expression reads the evalMap entry for this ID, so the original
                // expression is evaluated only through the map.
                return ContextUtil.createValueExpression(EL.map(EL.chain(FormByPassController.CID, "evalMap"), componentId), Boolean.class);
            }
        }
        // Without an active controller the original expression is used unchanged, so components
        // still render.
        return expression;
    }

    /**
     * Push new set of tracked components onto stack
     */
    public static void stackPush()
    {
        if (isActive())
            instance().stack.push(new HashMap<String, ValueExpression>());
    }

    /**
     * Pop set of tracked components from stack
     */
    public static void stackPop()
    {
        if (isActive())
        {
            FormByPassController controller = instance();
            // The base scope is kept: popping more often than pushing leaves one map instead of
            // emptying the stack.
            if (controller.stack.size() > 1)
                controller.stack.pop();
        }
    }

    public EvalMap getEvalMap()
    {
        return evalMap;
    }

    /**
     * 
     * Cheap comparison to evaluate whether an element should be rendered
     */
    public static class EvalMap extends AbstractELMap<String, Boolean>
    {

        FormByPassController controller;

        public EvalMap(FormByPassController controller)
        {
            this.controller = controller;
        }

        @Override
        public Boolean get(Object mapping)
        {
            if (mapping != null)
            {
                Map<String, ValueExpression> map = controller.stack.peek();
                // Untracked or null IDs resolve to false, so a component whose scope was popped
                // stops rendering rather than failing.
                if (map != null && map.containsKey(mapping))
                    return (Boolean) map.get(mapping).getValue(FacesContext.getCurrentInstance().getELContext());
            }
            return Boolean.FALSE;
        }
    }

}
