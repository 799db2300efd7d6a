/*
 * Tests the mediation server panel against the mediation service of the StandInServer: a cancelled
 * edit keeps a saved server's description, a new server with a new partition saves that
 * partition's routing entries, and an edit after a cancelled new partition shows the server's own
 * partition. Edits are opened by putting the action id and row index in the current request and
 * calling tableAction. servers builds each panel with a controller that ignores actions and
 * returns an empty message for every validation.
 */
package com.obviro.netview.app.mediation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.nvsi.inventory.mediation.IMediationService;
import com.obviro.redcell.interfaces.mediation.dto.MediationServerDTO;
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;
import com.obviro.web.component.toolkit.EditableList;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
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
        // The partition is saved first, since the server refers to it by its entity id.
        saved.setPartitionOID(mediation.savePartition(partition).getEntityId());
        mediation.saveMedServer(saved);

        MedServerPanel servers = servers();
        int row = servers.getModel().size() - 1; // the stand-in lists its servers in the order they were saved
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("actionId", "EDIT");
        request.parameters.put("rowIndex", String.valueOf(row));
        servers.tableAction(null);
        servers.getEditModel().setDescription("changed");
        // Cancel must drop the changed edit copy, so the listed row keeps the description it was
        // saved with.
        servers.cancelAction(null);
        assertEquals("first", servers.getModel().get(row).getDescription());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aNewPartitionIsSavedWithItsRoutingEntries() {
        MedServerPanel servers = servers();
        servers.addMedServer(null);
        servers.getEditModel().setName("ms2");
        servers.getEditModel().setIpAddress("10.0.2.5");
        // addNewPartition puts a new partition form in the editor; its routing entries list is
        // found in the editor's component tree and filled directly through its value.
        servers.addNewPartition(null);
        servers.getEditView().getPartition().setName("p2");
        ((List<Comparable<?>>) routingEntries(servers.getEditView().getComponent()).getValue()).add("10.0.2.0/24");
        servers.applyAction(null);
        // The last partition listed is taken as the one applyAction saved with the new server.
        List<PartitionDTO> partitions = server.service(IMediationService.class).getAllPartitions(0).getModel();
        assertEquals("[10.0.2.0/24]", partitions.get(partitions.size() - 1).getRoutingEntries().toString());
    }

    @Test
    public void anEditAfterACancelledNewPartitionShowsTheServersPartition() {
        IMediationService mediation = server.service(IMediationService.class);
        PartitionDTO partition = new PartitionDTO();
        partition.setName("p3");
        MediationServerDTO saved = new MediationServerDTO();
        saved.setName("ms3");
        saved.setIpAddress("10.0.3.5");
        saved.setPartitionOID(mediation.savePartition(partition).getEntityId());
        mediation.saveMedServer(saved);

        MedServerPanel servers = servers();
        // The panel's component is taken once, before the actions, and searched again after the
        // edit opens.
        UIComponent view = servers.getComponent();
        servers.addMedServer(null);
        servers.addNewPartition(null);
        // Cancelling leaves the new partition unsaved; the edit that follows must not keep its
        // form.
        servers.cancelAction(null);
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("actionId", "EDIT");
        request.parameters.put("rowIndex", String.valueOf(servers.getModel().size() - 1));
        servers.tableAction(null);
        // the editor shows the server's partition, not the form of a new partition with its required fields
        assertNull(routingEntries(view));
    }

    /**
     * Builds a panel with an inert controller and loads its data model, so getModel lists the
     * saved servers.
     */
    private static MedServerPanel servers() {
        MedServerPanel servers = new MedServerPanel(new IActionController<MediationServerDTO>() {
            public void invokeAction(ACTION action, MediationServerDTO model) {
            }
            public String validateAction(ACTION action, MediationServerDTO model) {
                return "";
            }
        }, null);
        servers.initDataModel();
        return servers;
    }

    /**
     * Depth-first search over facets and children for the first EditableList; null when the tree
     * holds none, as after an edit that shows an existing partition.
     */
    private static EditableList routingEntries(UIComponent component) {
        if (component instanceof EditableList)
            return (EditableList) component;
        for (Iterator<UIComponent> children = component.getFacetsAndChildren(); children.hasNext();) {
            UIComponent child = children.next();
            EditableList found = routingEntries(child);
            if (found != null)
                return found;
        }
        return null;
    }
}
