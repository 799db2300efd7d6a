package com.obviro.netview.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.location.LocationEntityView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/** New Location saves the locations made in its editor, and Edit Location saves a changed one. */
public class LocationActionImplTest {

    private static final String ID = "RedCell.Config.Location_LocationID";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen list = new Screen("Location");

    /** The location editor the menu opened, as the popup shows it, saved with the ID given. */
    private void save(String locationId) {
        ((GenericPopup) list.popups.get(list.popups.size() - 1)).getBody();
        LocationEntityView editor = (LocationEntityView) ComponentRegistry.get("locEditorCtrlrz");
        editor.getModel().getAttribute(ID).setValue(locationId);
        editor.saveAction(null);
    }

    @Test
    public void newLocationsAreSavedAndAnEditedOneKeepsItsChange() {
        LocationActionImpl menu = list.bind(new LocationActionImpl());
        menu.newLocation(null);
        save("HQ");
        menu.newLocation(null);
        save("Lab");
        assertNotNull(list.find(ID, "HQ"));
        BeanEntity lab = list.find(ID, "Lab");

        list.bind(menu, lab).editLocation(null);
        save("Test lab");
        // The same entity ID shows that Edit changed the location in place rather than adding one.
        assertEquals(lab.getEntityID(), list.find(ID, "Test lab").getEntityID());
        // The old ID is gone, and the other location is untouched.
        assertNull(list.find(ID, "Lab"));
        assertNotNull(list.find(ID, "HQ"));
    }
}
