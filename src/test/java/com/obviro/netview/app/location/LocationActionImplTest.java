package com.obviro.netview.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obviro.netview.app.Selection;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.location.LocationEntityView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/** New Location saves the locations made in its editor, and Edit Location saves a changed one. */
public class LocationActionImplTest {

    private static final String ID = "RedCell.Config.Location_LocationID";

    @Rule
    public StandInServer server = new StandInServer();

    /** The location editor the menu opened, as the popup shows it, saved with the ID given. */
    private void save(Selection selection, String locationId) {
        ((GenericPopup) selection.shown.get(selection.shown.size() - 1)).getBody();
        LocationEntityView editor = (LocationEntityView) ComponentRegistry.get("locEditorCtrlrz");
        editor.getModel().getAttribute(ID).setValue(locationId);
        editor.saveAction(null);
    }

    /** The stored location of the ID. */
    private BeanEntity stored(String locationId) {
        for (BeanEntity location : server.service(IDSIService.class).getEntitiesFromType(-1, "Location").getResults())
            if (locationId.equals(location.getValue(ID)))
                return location;
        return null;
    }

    @Test
    public void newLocationsAreSavedAndAnEditedOneKeepsItsChange() {
        LocationActionImpl menu = new LocationActionImpl();
        Selection none = new Selection("Location");
        menu.setDataSourceHandler(none);
        menu.setViewSource(none);
        menu.newLocation(null);
        save(none, "HQ");
        menu.newLocation(null);
        save(none, "Lab");
        assertNotNull(stored("HQ"));
        BeanEntity lab = stored("Lab");

        Selection selected = new Selection("Location", lab);
        menu.setDataSourceHandler(selected);
        menu.setViewSource(selected);
        menu.editLocation(null);
        save(selected, "Test lab");
        assertEquals(lab.getEntityID(), stored("Test lab").getEntityID());
        assertNull(stored("Lab"));
        assertNotNull(stored("HQ"));
    }
}
