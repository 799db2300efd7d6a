package com.obviro.netview.app.action;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.redcell.interfaces.common.action.IActionAssociationService;
import com.obviro.redcell.interfaces.common.action.dto.ActionAssociation;
import com.obviro.redcell.interfaces.common.action.dto.ActionCategory;
import com.obviro.redcell.interfaces.common.action.dto.ActionItem;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.tabset.TabChangeEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Task on a managed resource: the actions offered for it are listed by category, one tab each;
 * a search narrows the list of the tab it is made on.
 */
public class ActionAssocSelectionTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Saves an action targeting equipment managers, using the first model of a new adaptive CLI as
     * a template, and returns its entity id.
     */
    private String action(String name) {
        IAdaptiveCLIService acli = ServiceFactory.get(IAdaptiveCLIService.class);
        ACLIDTO show = acli.createAdaptiveCLI(null).getModel().get(0);
        show.setName(name);
        show.setTargetType(ACLITarget.EQUIPMENT_MGR);
        return acli.saveAdaptiveCLI(null, show).getEntityId();
    }

    @Test
    public void anotherTabListsAllItsActionsAfterASearch() throws Exception {
        Screen resources = new Screen("EquipmentManager");
        // The resource is selected before the selection task is created from the screen.
        resources.select(Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R7"));
        ServiceFactory.get(IActionAssociationService.class).saveAll(Arrays.asList(
            new ActionAssociation("ANY", action("Show Interfaces of R7"), ActionCategory.SHOW),
            new ActionAssociation("ANY", action("Set Hostname of R7"), ActionCategory.CONFIG)));
        ActionAssocSelection selection = ActionAssocSelection.create(resources);
        selection.initDataModel();
        // Builds the view before the search and the tab change act on it.
        selection.getComponent();

        // The search is made on the first tab and narrows only that tab's list.
        selection.searchAction("Interfaces");
        // After moving to the other tab, the CONFIG action must be listed even though its name
        // lacks "Interfaces"; the earlier search must not carry over.
        selection.onTabChange(new TabChangeEvent(new HtmlPanelGroup(), 0, 1));

        List<String> listed = new ArrayList<String>();
        for (ActionItem item : selection.getModel())
            listed.add(item.getName());
        assertEquals(Arrays.asList("Set Hostname of R7"), listed);
    }
}
