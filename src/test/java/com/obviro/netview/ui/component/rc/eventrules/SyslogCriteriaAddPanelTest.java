/*
 * Builds a syslog rule with one criteria (category auth, severity 2, an empty match list of type
 * STRING) and opens its criteria step with a state listener that does nothing. An update panel is
 * opened twice on the step's first table entry. After the first edits are cancelled, the criteria
 * must read auth/2/[]. After the second edits are applied, it must read link/2/[down].
 */
package com.obviro.netview.ui.component.rc.eventrules;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.nvsi.eventrules.model.SyslogEscalationCriteria;
import com.obviro.nvsi.eventrules.model.SyslogRule;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeListValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Editing a criteria of a syslog rule's Syslog Criteria step: Cancel leaves the rule's criteria as
 * it was, Apply puts the edits into it.
 */
public class SyslogCriteriaAddPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void cancelledEditsStayOutOfTheRuleAndAppliedOnesGoIn() {
        SyslogEscalationCriteria criteria = new SyslogEscalationCriteria();
        criteria.setCategory("auth");
        criteria.setSeverity(2);
        criteria.setMatchText(new AttributeListValue());
        // The match list gets its STRING type before any text is added, and the empty list prints
        // as [] in the assertions.
        criteria.getMatchText().setType(DataType.STRING);
        List<SyslogEscalationCriteria> actions = new ArrayList<SyslogEscalationCriteria>();
        actions.add(criteria);
        SyslogRule rule = new SyslogRule();
        rule.setSyslogActions(actions);
        // The lambda ignores every state change, so the step runs without an editor around it.
        SyslogCriteriaPanel<SyslogRule> step = SyslogCriteriaPanel.create(rule, (IEditorStateController.STATE s) -> { });

        // the form's fields write into the criteria the edit panel binds
        SyslogCriteriaAddPanel edit = SyslogCriteriaAddPanel.create(ACTION.UPDATE, rule, step.getTableEntries().get(0), step);
        edit.getCriteriaDTO().setCategory("link");
        edit.getCriteriaDTO().setSeverity(5);
        edit.getCriteriaDTO().getMatchText().add("down");
        // Cancel follows edits to category, severity and match text, so all three fields are
        // checked against their first values.
        edit.cancelAction(null);
        assertEquals("auth/2/[]", criteria.getCategory() + "/" + criteria.getSeverity() + "/" + criteria.getMatchText());

        // A fresh panel is opened for the apply case. Severity is left untouched this time, so the
        // expected result keeps 2 and only the category and match text change.
        edit = SyslogCriteriaAddPanel.create(ACTION.UPDATE, rule, step.getTableEntries().get(0), step);
        edit.getCriteriaDTO().setCategory("link");
        edit.getCriteriaDTO().getMatchText().add("down");
        edit.applyAction(null);
        assertEquals("link/2/[down]", criteria.getCategory() + "/" + criteria.getSeverity() + "/" + criteria.getMatchText());
        // The step's first table entry must show the applied category as well as the rule's
        // criteria.
        assertEquals("link", step.getTableEntries().get(0).getCategory());
    }
}
