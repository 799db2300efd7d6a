package com.obviro.netview.app.link;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obviro.netview.app.Selection;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/** The Links menu deletes the selected links. */
public class LinkActionImplTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void selectedLinksAreDeleted() {
        Selection links = Selection.saved(server, "Link", "RedCell.Config.Link_Name", "Uplink", "Backup", "Kept");
        BeanEntity uplink = links.row(0), backup = links.row(1), kept = links.row(2);
        LinkActionImpl menu = new LinkActionImpl();
        menu.setDataSourceHandler(new Selection("Link", uplink, backup));

        menu.deleteLink(null);
        IDSIService dsi = server.service(IDSIService.class);
        assertNull(dsi.getEntityByID("Link", null, uplink.getEntityID()));
        assertNull(dsi.getEntityByID("Link", null, backup.getEntityID()));
        assertNotNull(dsi.getEntityByID("Link", null, kept.getEntityID()));
    }
}
