package com.obviro.netview.app.core;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.junit.Rule;
import org.junit.Test;

/**
 * A portlet opened for an entity (maximized with its context: the entity's oid, type and domain)
 * lists only what is related to that entity.
 */
public class EntityManagerTest {

    private static final String LINK = "RedCell.Config.Link_";

    @Rule
    public StandInServer server = new StandInServer();

    private List<String> linksOpenedFor(String device) throws Exception {
        // The current context's request parameters are shared, so each call overwrites the same
        // keys.
        Map<String, String> request = ((ComponentTest.TestContext) FacesContext.getCurrentInstance()).parameters;
        request.put("et", "Link");
        request.put("modeMaxWithCtx", "true");
        request.put("oid", device);
        request.put("eType", "EquipmentManager");
        // The first system domain is used as the entity's domain.
        request.put("domain", String.valueOf(AdapterFactory.getAuthProvider().getSystemDomains().get(0).getDomainId()));
        List<String> names = new ArrayList<String>();
        for (BeanEntity e : new EntityManager().getResults())
            names.add(e.getValue(LINK + "Name"));
        // Sorted, so the assertions do not depend on the order of the results.
        Collections.sort(names);
        return names;
    }

    @Test
    public void aPortletOpenedForADeviceListsItsLinks() throws Exception {
        String r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R1").getEntityID();
        String r2 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R2").getEntityID();
        Screen.save("Link", LINK + "Name", "R1 uplink", LINK + "AEndPointEquipment", r1);
        Screen.save("Link", LINK + "Name", "R2 uplink", LINK + "AEndPointEquipment", r2);
        // A link counts for a device at either end: R1-R2 must be listed for R1 as its A end and
        // for R2 as its Z end.
        Screen.save("Link", LINK + "Name", "R1-R2", LINK + "AEndPointEquipment", r1, LINK + "ZEndPointEquipment", r2);

        assertEquals("[R1 uplink, R1-R2]", linksOpenedFor(r1).toString());
        assertEquals("[R1-R2, R2 uplink]", linksOpenedFor(r2).toString());
    }
}
