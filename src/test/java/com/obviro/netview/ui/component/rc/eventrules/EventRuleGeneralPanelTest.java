/*
 * Builds the general step for an enabled protocol translation rule and registers it under the name
 * step. It then finds the component with id enabled in the tree that the step produces. Evaluating
 * that component's value binding in the current faces context must give TRUE, the rule's own
 * setting.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.sun.faces.application.ApplicationAssociate;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Rule;
import org.junit.Test;

/**
 * The general step of a rule that is no automation, correlation or syslog escalation rule shows
 * whether the rule is enabled.
 */
public class EventRuleGeneralPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Searches depth-first by component id and returns the first match in pre-order, or null when
     * no component in the tree has that id.
     */
    private static UIComponent find(UIComponent c, String id) {
        if (id.equals(c.getId()))
            return c;
        for (UIComponent child : c.getChildren()) {
            UIComponent found = find(child, id);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void theEnabledBoxOfARuleOfAnotherTypeShowsTheRulesValue() {
        FacesContext page = FacesContext.getCurrentInstance();
        // An Apache EL expression factory is set on the application so that the value expression
        // can be evaluated in this context further down.
        ApplicationAssociate.getInstance(page.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
        EventRule rule = new EventRule();
        rule.setCategory(EventRuleCategory.PROTOCOL_TRANSLATION);
        rule.setEnabled(true);
        // The panel is registered under the same name that is passed to create below.
        EventRuleGeneralPanel<EventRule> step = ComponentRegistry.register("step", EventRuleGeneralPanel.create(rule, null));
        UIComponent enabled = find(step.create("step", new EventRuleDataHandler<EventRule>(rule)), "enabled");
        // If find returns null, this line fails with a NullPointerException rather than an
        // assertion failure.
        assertEquals(Boolean.TRUE, enabled.getValueExpression("value").getValue(page.getELContext()));
    }
}
