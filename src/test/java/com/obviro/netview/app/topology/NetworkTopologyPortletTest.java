package com.obviro.netview.app.topology;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.core.menu.MenuSelectionComponent;
import com.obviro.netview.app.core.menu.MenuTreeNode;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.topology.events.TopologyActionEvent;
import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.application.ViewHandlerImpl;
import com.sun.faces.renderkit.RenderKitImpl;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Rule;
import org.junit.Test;

/**
 * Network topology: a click on a device in the topology offers the actions of that device, each
 * shown as its rule for the device says (Register Exporter only while it is not registered), and
 * running one acts on the device clicked.
 */
public class NetworkTopologyPortletTest {

    private static final String TYPE = "EquipmentManager";
    private static final String NAME = "RedCell.Config.EquipmentManager_Name";
    private static final String IP = "RedCell.Config.EquipmentManager_IPAddress";

    @Rule
    public StandInServer server = new StandInServer();

    private final NetworkTopologyPortlet portlet = new NetworkTopologyPortlet();

    /**
     * Clicks the device in the topology: the menu shown, and the ids of its traffic actions (each
     * once: the tests load the registries' menus again for each test).
     */
    private MenuSelectionComponent click(BeanEntity device, Set<String> traffic) {
        // The click is broadcast as a topology event carrying the device's id and type, as the
        // topology view would send it.
        portlet.view.broadcast(new TopologyActionEvent(portlet.view, device.getEntityID(), TYPE));
        MenuSelectionComponent menu = (MenuSelectionComponent) ComponentRegistry.get("mselcompId");
        // The set is cleared first so it holds only this click's actions. Being a set, it keeps
        // each id once, even when the reloaded menus repeat one.
        traffic.clear();
        // A depth-first walk in which only leaves are actions; groups are skipped.
        Enumeration<?> nodes = ((MenuTreeNode) menu.getModel().getRoot()).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            MenuTreeNode node = (MenuTreeNode) nodes.nextElement();
            if (node.isLeaf() && node.getId().startsWith("trf"))
                traffic.add(node.getId());
        }
        return menu;
    }

    @Test
    public void aDeviceClickedOffersItsActions() throws Exception {
        // the portlet's page: a request with a view in the signed-in admin's session, its expressions evaluated
        ExternalContext session = FacesContext.getCurrentInstance().getExternalContext();
        // This context has its own view root and render kit, so the portlet builds its view in a
        // page separate from the shared request.
        ComponentTest.TestContext page = new ComponentTest.TestContext() {
            final UIViewRoot view = new UIViewRoot();
            public UIViewRoot getViewRoot() { return view; }
            public RenderKit getRenderKit() { return new RenderKitImpl(); }
        };
        // Without a view handler and an expression factory, the menu's rules, which are
        // expressions, cannot be evaluated.
        page.getApplication().setViewHandler(new ViewHandlerImpl());
        ApplicationAssociate.getInstance(page.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
        // The permission manager and session are copied so the rules see the signed-in admin.
        page.getExternalContext().getApplicationMap().put("permissionManager", session.getApplicationMap().get("permissionManager"));
        page.getExternalContext().getSessionMap().putAll(session.getSessionMap());
        BeanEntity r1 = Screen.save(TYPE, NAME, "R1", IP, "192.0.2.1");
        BeanEntity r2 = Screen.save(TYPE, NAME, "R2", IP, "192.0.2.2");
        portlet.initialize(null);
        portlet.getView();

        Set<String> traffic = new LinkedHashSet<String>();
        MenuSelectionComponent menu = click(r1, traffic);
        assertEquals("[trfRegister, trfUnregister, trfConfigure, trfUnConfigure, trfShowConfig]", traffic.toString());
        // Registering R1 removes trfRegister from R1's menu only.
        menu.execute("trfRegister");
        click(r1, traffic);
        assertEquals("[trfUnregister, trfConfigure, trfUnConfigure, trfShowConfig]", traffic.toString());
        // R2 was not registered, so it still offers trfRegister.
        click(r2, traffic);
        assertEquals("[trfRegister, trfUnregister, trfConfigure, trfUnConfigure, trfShowConfig]", traffic.toString());
    }
}
