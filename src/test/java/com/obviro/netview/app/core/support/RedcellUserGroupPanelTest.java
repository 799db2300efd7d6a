package com.obviro.netview.app.core.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.core.RedcellConfiguration;
import com.obviro.netview.common.AppFactory;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.component.rc.usermgmt.GroupGeneralPanel;
import com.obviro.netview.ui.component.rc.usermgmt.GroupView;
import com.obviro.netview.ui.component.rc.usermgmt.PermissionsConfigPanel;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.sun.faces.application.ViewHandlerImpl;
import com.sun.faces.renderkit.RenderKitImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIInput;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Redcell Configuration (24) > User and Group Settings: a group row's Edit, pressed after the tab
 * change has reloaded the panel's rows, opens that group; given the permissions of another group
 * and saved, it opens again with them.
 */
public class RedcellUserGroupPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    private RedcellConfiguration portlet;
    /** The groups' names in the order of the table's rows. */
    private final List<String> rows = new ArrayList<String>();

    /** A page of the signed-in admin in the same application, one that renders and has a view (a popup is centred in it). */
    @Before
    public void page() {
        // Read before the page is made, so the application attributes can be copied onto it.
        Map<String, Object> application = FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
        final UIViewRoot root = new UIViewRoot();
        ComponentTest.TestContext page = new ComponentTest.TestContext() {
            public RenderKit getRenderKit() { return new RenderKitImpl(); }
            public UIViewRoot getViewRoot() { return root; }
        };
        page.getExternalContext().getApplicationMap().putAll(application);
        page.getApplication().setViewHandler(new ViewHandlerImpl());
        AdapterFactory.getStandAlonePortal().signIn(page.getExternalContext().getSessionMap(),
            AdapterFactory.getPortal().getUserByUserName("admin").getUserId(), "127.0.0.1");
    }

    /** Presses the Edit of the group's row as the table shows it, and gives the group view it opens. */
    private GroupView edit(String group) throws Exception {
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("actionId", "EDIT");
        // Uses the row order recorded before the tab change; a group that was not recorded gives
        // index -1.
        request.parameters.put("rowIndex", String.valueOf(rows.indexOf(group)));
        // tableAction reads the actionId and rowIndex parameters set above.
        portlet.getUserPanel().tableAction(null);
        return Screen.part(portlet.getPopupController().getPopup(), GroupView.class);
    }

    /** The names of the functions the group that the view shows may act on. */
    private static List<String> granted(GroupView view) throws Exception {
        List<String> names = new ArrayList<String>();
        for (FunctionalPerm p : Screen.part(view, GroupGeneralPanel.class).getGroupData().getPermissions())
            if (p.getMask() != 0)
                names.add(p.getName());
        return names;
    }

    @Test
    public void aGroupOpensAfterTheTabChangeAndKeepsThePermissionsCopiedToIt() throws Exception {
        portlet = AppFactory.getController(RedcellConfiguration.class);
        HtmlPanelGroup page = portlet.getView();
        // The row order is recorded before the tab change reloads the panel's rows.
        for (BeanEntity e : portlet.getUserPanel().getModel())
            rows.add(e.getValue("RC-Role_Name"));
        portlet.tabChanged(new TabChangeEvent(page, 0, 2));

        GroupView administrator = edit("Administrator");
        assertEquals("Administrator", Screen.part(administrator, GroupGeneralPanel.class).getGroupData().getName());
        List<String> all = granted(administrator);
        // The list must not be empty, or the final comparison could pass with nothing copied.
        assertTrue(all.size() > 0);
        // Cancelled so that the next Edit opens a fresh popup.
        administrator.cancelGroup(null);

        GroupView owner = edit("Owner");
        owner.setCopyGroupName("Administrator");
        // Copying permissions must leave the group's own name unchanged.
        owner.copyGroup(null);
        assertEquals("Owner", Screen.part(owner, GroupGeneralPanel.class).getGroupData().getName());
        owner.saveGroup(null);

        // The reopened group must grant exactly the Administrator's functions, in the same order.
        assertEquals(all, granted(edit("Owner")));
    }

    /**
     * A new group's name can be typed and its permissions offer Add; saved without a name it stays
     * open, and saved with one it is kept.
     */
    @Test
    public void aNewGroupTakesATypedNameAndStaysOpenWhileItsSaveFails() throws Exception {
        portlet = AppFactory.getController(RedcellConfiguration.class);
        portlet.tabChanged(new TabChangeEvent(portlet.getView(), 0, 2));
        portlet.getUserPanel().actionNew(null);
        AnyPopup<Object> popup = portlet.getPopupController().getPopup();
        GroupView group = Screen.part(popup, GroupView.class);
        GroupGeneralPanel general = Screen.part(group, GroupGeneralPanel.class);
        // The readonly attribute must be present; a null would fail the Boolean unboxing.
        assertFalse((Boolean) ((UIInput) general.getComponent().findComponent("name")).getAttributes().get("readonly"));
        assertTrue(((PermissionsConfigPanel) ComponentRegistry.get("PermissionsConfigView")).isShowAddButton());

        // Saving without a name fails, so the popup must stay open.
        group.saveGroup(null);
        assertTrue(popup.isVisible());

        general.getGroupData().setName("Operators");
        group.saveGroup(null);
        assertFalse(popup.isVisible());
        // The group is stored under the typed name.
        assertTrue(server.service(IGroupService.class).isGroupNameInUse("Operators"));
    }
}
