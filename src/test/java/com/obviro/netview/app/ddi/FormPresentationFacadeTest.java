package com.obviro.netview.app.ddi;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.eventrules.EventRulesActionImpl;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.eventrules.CorrelationWizardView;

import java.util.ArrayList;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;

import org.junit.Rule;
import org.junit.Test;

/**
 * A form the server describes (here the correlation settings of a new event rule's type) is laid
 * out as one input per field, each bound to its field's value in the form.
 */
public class FormPresentationFacadeTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen rules = new Screen("NotificationMapping");

    /**
     * This walks the tree depth-first, children in order, so the entries follow the form's field
     * order. Only value bindings that mention "presentation" are kept, each as "ComponentClass
     * expression".
     */
    private static void bindings(UIComponent c, List<String> found) {
        ValueExpression value = c.getValueExpression("value");
        if (value != null && value.getExpressionString().contains("presentation"))
            found.add(c.getClass().getSimpleName() + " " + value.getExpressionString());
        for (UIComponent child : c.getChildren())
            bindings(child, found);
    }

    private List<String> settings() throws Exception {
        List<String> found = new ArrayList<String>();
        // The wizard's component is built again on each call, so it reflects the current rule's
        // form.
        bindings(rules.shown(CorrelationWizardView.class).getComponent(), found);
        return found;
    }

    @Test
    public void eachFieldOfTheFormIsAnInputBoundToItsValue() throws Exception {
        EventRulesActionImpl action = rules.bind(new EventRulesActionImpl());
        action.newFrequencyRule(null);
        // The frequency rule's form has three fields: two text inputs and a menu.
        assertEquals("[HtmlInputText #{ruleWizardView.views[2].presentation.elements[0].value}, "
            + "HtmlInputText #{ruleWizardView.views[2].presentation.elements[1].value}, "
            + "HtmlSelectOneMenu #{ruleWizardView.views[2].presentation.elements[2].value}]", settings().toString());
        action.newSetServiceAffectingRule(null);
        // After the second rule type only its single checkbox is listed. The earlier rule's three
        // inputs must not linger in the rebuilt form.
        assertEquals("[HtmlSelectBooleanCheckbox #{ruleWizardView.views[2].presentation.elements[0].value}]", settings().toString());
    }
}
