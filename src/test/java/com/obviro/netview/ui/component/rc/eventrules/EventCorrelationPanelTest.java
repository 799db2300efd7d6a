/*
 * Asks the server's event rules service for a new frequency threshold rule in the stream-based
 * correlation category and builds the correlation step for it alone. It then walks the component
 * tree that the step produces. The value bindings found are collected in tree order, and the test
 * expects exactly three, pointing at the first three presentation elements.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.CorrelationRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;

import java.util.ArrayList;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;

import org.junit.Rule;
import org.junit.Test;

/**
 * The correlation settings step made for a rule alone shows the settings form of the rule's type.
 */
public class EventCorrelationPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Walks the tree in pre-order: a component's own value expression is recorded before those of
     * its children, so the list follows the tree order. Components without a value binding add
     * nothing.
     */
    private static void bindings(UIComponent c, List<String> found) {
        ValueExpression value = c.getValueExpression("value");
        if (value != null)
            found.add(value.getExpressionString());
        for (UIComponent child : c.getChildren())
            bindings(child, found);
    }

    @Test
    public void aStepMadeForTheRuleAloneShowsTheFormOfItsType() {
        CorrelationRule rule = server.service(IEventRulesService.class)
            .createRule(EventRuleCategory.STREAM_BASED_CORRELATION, EventRuleType.FrequencyThreshold);
        EventCorrelationPanel<CorrelationRule> step = EventCorrelationPanel.create(rule);
        List<String> found = new ArrayList<String>();
        // The id step passed here matches the step prefix of every expected expression.
        bindings(step.create("step", new EventRuleDataHandler<CorrelationRule>(rule)), found);
        assertEquals("[#{step.presentation.elements[0].value}, #{step.presentation.elements[1].value}, "
            + "#{step.presentation.elements[2].value}]", found.toString());
    }
}
