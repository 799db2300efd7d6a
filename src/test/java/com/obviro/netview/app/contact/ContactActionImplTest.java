package com.obviro.netview.app.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.contact.ContactView;
import com.obviro.netview.ui.util.ComponentRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * New Contact saves the contact the user fills in, and Open Contact edits the selected one,
 * as the contact list shows them.
 */
public class ContactActionImplTest {

    private static final String ID = "RedCell.Config.Contact_ContactID";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen list = new Screen("Contact");

    @Before
    public void baseline() throws Exception {
        list.baseline();
    }

    private ContactView editor() {
        // Looked up again on each call, so every step works on whichever editor the last action
        // registered.
        return (ContactView) ComponentRegistry.get("contactEditView");
    }

    @Test
    public void newContactsAreSavedAndAnOpenedOneIsEdited() {
        ContactActionImpl action = list.bind(new ContactActionImpl());
        for (String id : new String[] { "Ann", "Bob" }) {
            action.newContact(null);
            editor().getContactData().setContactId(id);
            editor().getContactData().setWorkEmail(id.toLowerCase() + "@example.org");
            editor().saveContact(null);
            // Each save is checked as it happens, before the next New Contact replaces the editor.
            assertTrue(editor().hasSavedSuccessfully());
        }
        assertEquals("[Ann/ann@example.org, Bob/bob@example.org]", list.listed(ID, "RedCell.Config.Contact_WorkEmail").toString());

        list.bind(action, list.find(ID, "Bob")).openContact(null);
        // Open Contact loads the selected record into the editor.
        assertEquals("Bob", editor().getContactData().getContactId());
        editor().getContactData().setWorkEmail("bob@example.net");
        // Saving the opened contact changes Bob's e-mail address and adds no record; the list
        // still holds two.
        editor().saveContact(null);
        assertEquals("[Ann/ann@example.org, Bob/bob@example.net]", list.listed(ID, "RedCell.Config.Contact_WorkEmail").toString());
    }
}
