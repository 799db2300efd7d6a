package com.obviro.netview.ui.component.rc.core;

import static org.junit.Assert.assertTrue;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

/**
 * The selection view of an entity type with more entities than the chosen result limit warns
 * that the list was cut at that limit.
 */
public class EntitySelectionViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void moreEntitiesThanTheLimitShowTheLimitWarning() {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        for (int i = 1; i <= 6; i++) {
            BeanObject site = write.createEntity("Location");
            site.setWriteService(write);
            site.getAttribute("RedCell.Config.Location_LocationID").setValue("Site " + i);
            site.save();
        }
        EntitySelectionView view = new EntitySelectionView(Collections.singletonList("Location"));
        view.getComponent();
        view.setMaxEntries(5);
        assertTrue(view.isMaxReached());
    }
}
