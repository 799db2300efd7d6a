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
    public void monitor() throws Exception {
        Screen.monitor();
    }

    private AuthEntityView save(String id) {
        AuthEntityView editor = (AuthEntityView) ComponentRegistry.get("authEntityEditView");
        editor.getAuthDTO().setId(id);
        editor.saveAuthentication(null);
        return editor;
    }

    @Test
    public void credentialsAreSavedEditedAndDeleted() {
        AuthActionImpl action = list.bind(new AuthActionImpl());
        action.newAuth(null);
        save("Lab");
        action.newAuth(null);
        save("Core");
        assertEquals("[Core/ASCII, Lab/ASCII]", Screen.listed(TYPE, ID, "RC-Authentication_Type").toString());

        list.bind(action, Screen.find(TYPE, ID, "Core")).openAuth(null);
        save("Edge");
        assertEquals("[Edge, Lab]", Screen.listed(TYPE, ID).toString());

        list.bind(action, Screen.find(TYPE, ID, "Lab"), Screen.find(TYPE, ID, "Edge")).deleteAuth(null);
        assertEquals("[]", Screen.listed(TYPE, ID).toString());
    }
}
