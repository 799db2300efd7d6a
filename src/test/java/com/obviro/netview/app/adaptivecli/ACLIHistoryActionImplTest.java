package com.obviro.netview.app.adaptivecli;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.adaptivecli.view.ACLIHistoryDetailPanel;
import com.obviro.netview.app.adaptivecli.view.ACLIHistoryPanelViewer;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * An Adaptive CLI action run on two devices leaves a run for each in its history, with the
 * answer that no device was reached; a run is run again and runs are deleted from the history.
 */
public class ACLIHistoryActionImplTest {

    private static final String NAME = "RedCell.Config.EquipmentManager_Name";
    /**
     * The history attribute holding the entity id of the device run on.
     */
    private static final String DEVICE = "AC_RunHistory_DeviceOID";

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void runsOfAnActionAreRecordedRunAgainAndDeleted() throws Exception {
        // Runs recorded before the test are left out.
        Screen history = new Screen("AC_RunHistory").baseline();
        BeanEntity r1 = Screen.save("EquipmentManager", NAME, "R1");
        BeanEntity r2 = Screen.save("EquipmentManager", NAME, "R2");
        IAdaptiveCLIService acli = ServiceFactory.get(IAdaptiveCLIService.class);
        ACLIDTO show = acli.createAdaptiveCLI(null).getModel().get(0);
        show.setName("Show Version");
        show.setTargetType(ACLITarget.EQUIPMENT_MGR);
        BeanEntity action = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null,
            acli.saveAdaptiveCLI(null, show).getEntityId());

        DefaultTaskExecutionView execute = new DefaultTaskExecutionView(Arrays.asList(r1, r2), action);
        // The data model is set up before execute runs the action on both devices.
        execute.initDataModel();
        execute.execute(null);

        // One run per device, each Failed, since no device is reached. Expected values are sorted
        // to match listed.
        assertEquals(sorted(r1.getEntityID() + "/Failed", r2.getEntityID() + "/Failed"), history.listed(DEVICE, "AC_RunHistory_Status"));
        // Only this action's runs are counted: two.
        assertEquals(2, ACLIHistoryPanelViewer.create(action).getModel().size());
        assertEquals("Show Version was not run on R1: this server reaches no device",
            ACLIHistoryDetailPanel.create(history.find(DEVICE, r1.getEntityID())).getResult());

        ACLIHistoryActionImpl menu = history.bind(new ACLIHistoryActionImpl(), history.find(DEVICE, r2.getEntityID()));
        // Running R2's run again adds one more run for R2 only, so R2 is listed twice.
        menu.executeAction(null);
        assertEquals(sorted(r1.getEntityID(), r2.getEntityID(), r2.getEntityID()), history.listed(DEVICE));

        // Every run of R2 is selected, so the delete removes both and leaves R1's.
        List<BeanEntity> ofR2 = new ArrayList<BeanEntity>();
        for (BeanEntity run : ACLIHistoryPanelViewer.create(action).getModel())
            if (r2.getEntityID().equals(run.getValue(DEVICE)))
                ofR2.add(run);
        history.bind(menu, ofR2.toArray(new BeanEntity[0])).deleteAction(null);
        assertEquals(Arrays.asList(r1.getEntityID()), history.listed(DEVICE));
    }

    private static List<String> sorted(String... values) {
        List<String> list = Arrays.asList(values);
        // Sorts the varargs array in place through the fixed-size list; sort needs no resizing.
        Collections.sort(list);
        return list;
    }
}
