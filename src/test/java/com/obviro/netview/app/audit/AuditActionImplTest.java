package com.obviro.netview.app.audit;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.auth.AuthActionImpl;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.redcell.interfaces.equipment.auth.AuthenticationType;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The audit trail of a record (Audit on its menu) lists the audited actions done on it;
 * Delete in the trail removes the selected records.
 */
public class AuditActionImplTest {

    private static final String PREFIX = "com.obviro.redcell.audit.AuditTrail_";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen credentials = new Screen("RC-Authentication");

    @Before
    public void baseline() throws Exception {
        credentials.baseline();
    }

    private String save(AuthenticationDTO auth, String id) {
        auth.setId(id);
        return server.service(IAuthenticationService.class).saveAuthentication(auth).getEntityId();
    }

    private List<BeanEntity> trail(String id) {
        // Audit opens the trail of the found record; the trail viewer registered as
        // auditPnlViewerId holds the listed entries.
        credentials.bind(new AuthActionImpl(), credentials.find("RC-Authentication_ID", id)).auditAuth(null);
        return ((AuditPanelViewer) ComponentRegistry.get("auditPnlViewerId")).getModel();
    }

    private static List<String> actions(List<BeanEntity> trail) {
        List<String> actions = new ArrayList<String>();
        for (BeanEntity e : trail)
            actions.add(e.getValue(PREFIX + "Action"));
        return actions;
    }

    @Test
    public void aRecordsTrailListsItsActionsAndDeleteRemovesThem() {
        IAuthenticationService auths = server.service(IAuthenticationService.class);
        AuthenticationDTO lab = auths.createAuthentication(AuthenticationType.ASCII);
        // Giving the DTO the oid of its first save makes the second save update the same record,
        // so its trail holds two Save Authentication actions instead of a second record being
        // made.
        lab.setOid(save(lab, "Audited lab"));
        save(lab, "Audited lab");
        save(auths.createAuthentication(AuthenticationType.ASCII), "Audited core");

        List<BeanEntity> labTrail = trail("Audited lab");
        assertEquals("[Save Authentication, Save Authentication]", actions(labTrail).toString());
        assertEquals("[Save Authentication]", actions(trail("Audited core")).toString());

        // Delete is given only the lab record's trail entries, so the core record's single entry
        // must survive it.
        new Screen("AuditTrail").bind(new AuditActionImpl(), labTrail.toArray(new BeanEntity[0])).deleteAuditTrails(null);
        assertEquals("[]", actions(trail("Audited lab")).toString());
        assertEquals(1, trail("Audited core").size());
    }
}
