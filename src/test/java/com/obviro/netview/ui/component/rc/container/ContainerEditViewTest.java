/*
 * Creates fifty-one groups through the server's group service, then builds a container editor for
 * an empty container with both other arguments null, and expects the editor's map of group names
 * to hold the last group created.
 */
package com.obviro.netview.ui.component.rc.container;

import static org.junit.Assert.assertTrue;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;

import org.junit.Rule;
import org.junit.Test;

/**
 * The container editor knows every role of the system, also beyond the first fifty.
 */
public class ContainerEditViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void theEditorKnowsARoleBeyondTheFirstFifty() {
        IGroupService groups = server.service(IGroupService.class);
        // The names run from Role 01 to Role 51, and the %02d padding keeps them two digits wide,
        // so Role 51 is the fifty-first group.
        for (int i = 1; i <= 51; i++)
            groups.createOrUpdateGroup(String.format("Role %02d", i), "");
        ContainerEditView view = ContainerEditView.create(new ContainerDTO(), null, null);
        assertTrue(view.getRedcellGroupOids().containsKey("Role 51"));
    }
}
