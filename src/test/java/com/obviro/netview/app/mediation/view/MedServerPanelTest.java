package com.obviro.netview.app.mediation.view;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.nvsi.inventory.mediation.IMediationService;
import com.obviro.redcell.interfaces.mediation.dto.MediationServerDTO;
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;

import javax.faces.context.FacesContext;

import org.junit.Rule;
import org.junit.Test;

/** The mediation servers of the Mediation screen's first tab, as its edit overlay changes them. */
public class MedServerPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aCancelledEditLeavesTheServerAsItWas() {
        IMediationService mediation = server.service(IMediationService.class);
        PartitionDTO partition = new PartitionDTO();
        partition.setName("p1");
        MediationServerDTO saved = new MediationServerDTO();
        saved.setName("ms1");
        saved.setDescription("first");
        saved.setIpAddress("10.0.0.5");
        saved.setPartitionOID(mediation.savePartition(partition).getEntityId());
        mediation.saveMedServer(saved);

        MedServerPanel servers = new MedServerPanel(new IActionController<MediationServerDTO>() {
            public void invokeAction(ACTION action, MediationServerDTO model) {
            }
            public String validateAction(ACTION action, MediationServerDTO model) {
                return "";
            }
        }, null);
        servers.initDataModel();
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("actionId", "EDIT");
        request.parameters.put("rowIndex", "0");
        servers.tableAction(null);
        servers.getEditModel().setDescription("changed");
        servers.cancelAction(null);
        assertEquals("first", servers.getModel().get(0).getDescription());
    }
}
