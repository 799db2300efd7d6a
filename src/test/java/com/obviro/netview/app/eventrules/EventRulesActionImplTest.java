package com.obviro.netview.app.eventrules;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.eventrules.SyslogWizardView;
import com.obviro.nvsi.eventrules.model.SyslogRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Event rules: New Syslog Rule saves the rule named in its wizard, Copy saves a copy of the
 * selected rule from the wizard it opens, and Delete removes the selected rule.
 */
public class EventRulesActionImplTest {

    private static final String TYPE = "NotificationMapping";
    private static final String NAME = "com.obviro.redcell.notifications.NotificationMapping_Name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen rules = new Screen(TYPE);

    @Before
    public void baseline() throws Exception {
        rules.baseline();
    }

    /**
     * The view's class literal is raw, so casting to the SyslogRule-typed wizard is unchecked.
     */
    @SuppressWarnings("unchecked")
    private void save(String name) throws Exception {
        SyslogWizardView<SyslogRule> wizard = rules.shown(SyslogWizardView.class);
        // The wizard's component is built before its model is read and named, as showing it on a
        // page would do.
        wizard.getComponent();
        wizard.getDataHandler().getModel().setName(name);
        wizard.saveAction(null);
    }

    @Test
    public void rulesAreMadeCopiedAndDeleted() throws Exception {
        EventRulesActionImpl action = rules.bind(new EventRulesActionImpl());
        action.newSyslogRule(null);
        save("Link flaps");
        action.newSyslogRule(null);
        save("Login failures");
        // Each entry reads "name/mapping type". Rules made through New Syslog Rule carry the
        // SyslogEscalation mapping type.
        assertEquals("[Link flaps/SyslogEscalation, Login failures/SyslogEscalation]",
            rules.listed(NAME, "com.obviro.redcell.notifications.NotificationMapping_MappingType").toString());

        // Binding with a found rule makes it the selection before Copy opens its wizard. The copy
        // is saved under its own name.
        rules.bind(action, rules.find(NAME, "Link flaps")).copyRule(null);
        save("Link flaps (core)");
        rules.bind(action, rules.find(NAME, "Login failures")).deleteRule(null);
        // The original and its copy are both kept, and only the deleted rule is gone.
        assertEquals("[Link flaps, Link flaps (core)]", rules.listed(NAME).toString());
    }
}
