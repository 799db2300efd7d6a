package com.obviro.netview.app.link;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/** The Links menu deletes the selected links. */
public class LinkActionImplTest {

    private static final String NAME = "RedCell.Config.Link_Name";

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void selectedLinksAreDeleted() {
        // Three links are saved, but only the first two are selected.
        BeanEntity uplink = Screen.save("Link", NAME, "Uplink"), backup = Screen.save("Link", NAME, "Backup"),
            kept = Screen.save("Link", NAME, "Kept");
        LinkActionImpl menu = new LinkActionImpl();
        menu.setDataSourceHandler(new Screen("Link").select(uplink, backup));

        menu.deleteLink(null);
        IDSIService dsi = server.service(IDSIService.class);
        // A deleted link is no longer found by its ID.
        assertNull(dsi.getEntityByID("Link", null, uplink.getEntityID()));
        assertNull(dsi.getEntityByID("Link", null, backup.getEntityID()));
        // The unselected link remains, so deletion is limited to the selection.
        assertNotNull(dsi.getEntityByID("Link", null, kept.getEntityID()));
    }
}
