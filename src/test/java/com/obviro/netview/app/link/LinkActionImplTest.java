package com.obviro.netview.app.link;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obviro.netview.app.Selection;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/** The Links menu deletes the selected links. */
public class LinkActionImplTest {

    @Rule
    public StandInServer server = new StandInServer();

    private BeanEntity link(String name) {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BeanObject link = write.createEntity("Link", BasicBOCreateParams.create());
        link.setWriteService(write);
        link.getAttribute("RedCell.Config.Link_Name").setValue(name);
        link.save();
        return server.service(IDSIService.class).getEntityByID("Link", null, link.getEntityID());
    }

    @Test
    public void selectedLinksAreDeleted() {
        BeanEntity uplink = link("Uplink"), backup = link("Backup"), kept = link("Kept");
        LinkActionImpl menu = new LinkActionImpl();
        menu.setDataSourceHandler(new Selection("Link", uplink, backup));

        menu.deleteLink(null);
        IDSIService dsi = server.service(IDSIService.class);
        assertNull(dsi.getEntityByID("Link", null, uplink.getEntityID()));
        assertNull(dsi.getEntityByID("Link", null, backup.getEntityID()));
        assertNotNull(dsi.getEntityByID("Link", null, kept.getEntityID()));
    }
}
