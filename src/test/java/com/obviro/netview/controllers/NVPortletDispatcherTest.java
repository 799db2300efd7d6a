package com.obviro.netview.controllers;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.sun.faces.context.ExternalContextImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;

/**
 * A signed-in user who has deleted the credentials held in Redcell Configuration (24): that portlet,
 * where the other portlets' "Add Credentials" leads, opens its own screen again (its tabs) in the
 * application and the normal view; Managed Resources (3) keeps its notice in both.
 */
public class NVPortletDispatcherTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** The parameters of the page's request (the page writes to them too). */
    private final Map<String, String> parameters = new HashMap<String, String>();

    /** The tabs of the view that the page portlet.iface?id=vk binds (with nvp: the normal view). */
    private int tabs(String vk, boolean normal) {
        // Counts the PanelTab components anywhere in the view's tree, nested tabs included.
        return count(view(vk, normal));
    }

    private UIComponent view(String vk, boolean normal) {
        // Clearing first keeps an "nvp" from an earlier normal call out of a later call that isn't
        // normal.
        parameters.clear();
        parameters.put("id", vk);
        if (normal)
            parameters.put("nvp", "1");
        return new NVPortletDispatcher().getView();
    }

    /** The values the view's texts show. */
    private static String text(UIComponent c) {
        // Components that hold no value add nothing, and a null value adds the text "null". The
        // walk is depth-first, each parent before its children.
        String s = c instanceof ValueHolder ? String.valueOf(((ValueHolder) c).getValue()) : "";
        for (UIComponent child : c.getChildren())
            s += text(child);
        return s;
    }

    private static int count(UIComponent c) {
        int n = c instanceof PanelTab ? 1 : 0;
        for (UIComponent child : c.getChildren())
            n += count(child);
        return n;
    }

    @Test
    public void redcellConfigurationOpensWithoutCredentials() throws Exception {
        ExternalContext signedIn = FacesContext.getCurrentInstance().getExternalContext();
        // This context uses the signed-in request's servlet objects but answers with this test's
        // parameter map, so the id and nvp set in view() reach the dispatcher.
        final ExternalContext page = new ExternalContextImpl((ServletContext) signedIn.getContext(),
            (HttpServletRequest) signedIn.getRequest(), (HttpServletResponse) signedIn.getResponse()) {
            public Map<String, String> getRequestParameterMap() { return parameters; }
        };
        // A one-element array lets the anonymous context see the flag change. Until it is set,
        // every call gets the original context, including any made while the TestContext is being
        // constructed.
        final boolean[] opened = new boolean[1];
        new ComponentTest.TestContext() {
            public ExternalContext getExternalContext() { return opened[0] ? page : super.getExternalContext(); }
        };
        opened[0] = true;
        assertEquals(3, tabs("RedcellConfiguration", false)); // where the credentials are deleted
        PermissionManager.getEntityPermission("EquipmentManager"); // as a visit before the deletion

        IAuthProvider provider = AdapterFactory.getAuthProvider();
        List<IAuthentication> held = provider.getAuthenticationForUser(
            AdapterFactory.getPortal().getUserByUserName("admin").getUserId());
        // The removed list is kept so that the finally block can add the same credentials back.
        for (IAuthentication auth : held)
            provider.remove(auth);
        try {
            assertEquals(3, tabs("RedcellConfiguration", false));
            assertEquals(3, tabs("RedcellConfiguration", true));
            assertEquals(0, tabs("EquipmentManager", true));
            // the maximized view shows the notice itself, not the factory's wrapper of it
            assertEquals("No valid authentication was found", text(view("EquipmentManager", false)));
        } finally {
            // Re-adding in finally leaves the admin with credentials for later tests on the same
            // provider, even when an assertion fails.
            for (IAuthentication auth : held)
                provider.add(auth);
        }
    }
}
