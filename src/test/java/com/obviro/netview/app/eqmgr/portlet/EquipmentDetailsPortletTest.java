/*
 * Checks that the equipment details portlet, opened with no entity, takes its selection from a
 * context change: a shared container is saved, the portlet is initialised and its view built, then
 * a context naming that container is passed in.
 */
package com.obviro.netview.app.eqmgr.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obviro.netview.service.StandInServer;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.redcell.container.ContainerAccessType;

import org.junit.Rule;
import org.junit.Test;

/**
 * Opened without an entity in its address, the portlet shows the entity that a context change
 * chooses.
 */
public class EquipmentDetailsPortletTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aContextChangeShowsTheChosenEntity() throws Exception {
        IContainerClientService containers = server.service(IContainerClientService.class);
        // The saved container's id is put into the context's object id below.
        Integer core = containers.saveContainer(containers.createContainer("Core", null, ContainerAccessType.SHARED)).getId();

        EquipmentDetailsPortlet portlet = new EquipmentDetailsPortlet();
        portlet.initialize("nvportlet");
        portlet.initDataModel();
        portlet.getView();
        IWebContext context = server.service(IContextService.class).createContext("Container",
            "Container:Container::" + core, "8825");
        // The context is placed in the first system domain that the auth provider lists.
        context.setDomainId(AdapterFactory.getAuthProvider().getSystemDomains().get(0).getDomainId());
        portlet.onContextChange(context);

        // The change must create the summary view, select the portlet's model in it, and leave
        // exactly one entity in that model.
        assertNotNull(portlet.eqSum);
        assertEquals(portlet.model, portlet.eqSum.getCurrentSelection());
        assertEquals(1, portlet.model.size());
    }
}
