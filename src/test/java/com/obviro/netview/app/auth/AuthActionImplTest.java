package com.obviro.netview.app.auth;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.auth.AuthEntityView;
import com.obviro.netview.ui.util.ComponentRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Equipment credentials: New Authentication saves the record the user names, Open edits the selected
 * one and Delete removes the selected ones from the server's list.
 */
public class AuthActionImplTest {

    private static final String TYPE = "RC-Authentication";
    private static final String ID = "RC-Authentication_ID";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen list = new Screen(TYPE);

    @Before
    public void baseline() throws Exception {
        list.baseline();
    }

    private AuthEntityView save(String id) throws Exception {
        AuthEntityView editor = (AuthEntityView) ComponentRegistry.get("authEntityEditView");
        editor.getAuthDTO().setId(id);
        editor.saveAuthentication(null);
        return editor;
    }

    @Test
    public void credentialsAreSavedEditedAndDeleted() throws Exception {
        AuthActionImpl action = list.bind(new AuthActionImpl());
        action.newAuth(null);
        save("Lab");
        action.newAuth(null);
        save("Core");
        assertEquals("[Core/ASCII, Lab/ASCII]", list.listed(ID, "RC-Authentication_Type").toString());

        list.bind(action, list.find(ID, "Core")).openAuth(null);
        save("Edge");
        assertEquals("[Edge, Lab]", list.listed(ID).toString());

        list.bind(action, list.find(ID, "Lab"), list.find(ID, "Edge")).deleteAuth(null);
        assertEquals("[]", list.listed(ID).toString());
    }
}
