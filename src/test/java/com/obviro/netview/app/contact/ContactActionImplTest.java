package com.obviro.netview.app.contact;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.contact.ContactView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * New Contact saves the contact the user fills in, and Open Contact edits the selected one,
 * as the contact list shows them.
 */
public class ContactActionImplTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen list = new Screen("Contact");

    @Before
    public void monitor() throws InterruptedException {
        Screen.monitor();
    }

    private ContactView editor() {
        return (ContactView) ComponentRegistry.get("contactEditView");
    }

    private List<String> listed() {
        List<String> ids = new ArrayList<String>();
        for (BeanEntity e : server.service(IDSIService.class).getEntitiesFromType(-1, "Contact").getResults())
            ids.add(e.getValue("RedCell.Config.Contact_ContactID") + "/" + e.getValue("RedCell.Config.Contact_WorkEmail"));
        return ids;
    }

    @Test
    public void newContactsAreSavedAndAnOpenedOneIsEdited() {
        ContactActionImpl action = list.bind(new ContactActionImpl());
        for (String id : new String[] { "Ann", "Bob" }) {
            action.newContact(null);
            editor().getContactData().setContactId(id);
            editor().getContactData().setWorkEmail(id.toLowerCase() + "@example.org");
            editor().saveContact(null);
            assertEquals(true, editor().hasSavedSuccessfully());
        }
        assertEquals("[Ann/ann@example.org, Bob/bob@example.org]", listed().toString());

        BeanEntity bob = server.service(IDSIService.class).getEntitiesFromType(-1, "Contact").getResults().get(1);
        list.bind(action, bob).openContact(null);
        assertEquals("Bob", editor().getContactData().getContactId());
        editor().getContactData().setWorkEmail("bob@example.net");
        editor().saveContact(null);
        assertEquals("[Ann/ann@example.org, Bob/bob@example.net]", listed().toString());
    }
}
