package com.obviro.netview.app.filters;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterEditor;
import com.obviro.netview.ui.component.rc.filter.GroupedAdvancedFilterView;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.registry.Registry;
import com.obviro.transport.filter.Filter;
import com.sun.faces.application.ViewHandlerImpl;
import com.sun.faces.renderkit.RenderKitImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The Filters portlet: Add Filter saves the filters the user fills in and lists them, a row's Edit
 * changes one and shares it, and a row's Delete removes the other, as the portlet shows them when
 * it is opened again.
 */
public class FiltersTableTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * OIDs of the filters already in the table, which listed() leaves out, so the store may hold
     * filters from elsewhere.
     */
    private final Set<String> before = new HashSet<String>();
    private FiltersControlPanelView portlet;

    /** A request of the signed-in admin in the same application, one that renders (a popup closes in it). */
    @Before
    public void page() {
        // The application map is read before the new context is made, and then copied into it.
        Map<String, Object> application = FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
        ComponentTest.TestContext page = new ComponentTest.TestContext() {
            // A real render kit lets this request render, which closing a popup needs.
            public RenderKit getRenderKit() { return new RenderKitImpl(); }
        };
        page.getExternalContext().getApplicationMap().putAll(application);
        page.getApplication().setViewHandler(new ViewHandlerImpl());
        // The admin is signed in on this context's session, so saved filters list "admin" as
        // owner.
        AdapterFactory.getStandAlonePortal().signIn(page.getExternalContext().getSessionMap(),
            AdapterFactory.getPortal().getUserByUserName("admin").getUserId(), "127.0.0.1");
    }

    /** Opens the portlet as the page does. */
    private FiltersTable open() throws Exception {
        // The portlet comes from the registry and is set up in the page's order. tableView is read
        // only after getView().
        portlet = (FiltersControlPanelView) Registry.getPortletSummary(FiltersControlPanelView.PV_KEY);
        portlet.initialize("nvportlet");
        portlet.initDataModel();
        portlet.getView();
        return portlet.tableView;
    }

    /** The table's rows left from before the test, as name/description/owner/shared/conditions, sorted. */
    private String listed(FiltersTable table) {
        List<String> rows = new ArrayList<String>();
        for (Filter f : table.getModel())
            if (!before.contains(f.getFilterOID()))
                rows.add(f.getName() + "/" + f.getDescription() + "/" + f.getOwner() + "/" + f.isSharedFilter() + "/" + f.getFilterCriteria());
        // Sorting keeps the result independent of the table's own row order.
        Collections.sort(rows);
        return rows.toString();
    }

    /** Presses a row's button. */
    private void press(FiltersTable table, String button, String name) {
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("actionId", button);
        // Rows are matched by name, and where several match, the last one's index is sent.
        for (int i = 0; i < table.getModel().size(); i++)
            if (name.equals(table.getModel().get(i).getName()))
                request.parameters.put("rowIndex", String.valueOf(i));
        // The action reads the button and row from the "actionId" and "rowIndex" request
        // parameters set above.
        table.tableAction(null);
    }

    /** The filter editor the portlet's popup shows. */
    private AdvancedFilterEditor editor() throws Exception {
        return Screen.part(portlet.getPopupController().getPopup(), AdvancedFilterEditor.class);
    }

    /** The input in the editor whose id starts so. */
    private static UIInput input(UIComponent c, String id) {
        // Searches depth-first in child order and returns the first input whose id has this
        // prefix, or null if none.
        if (c instanceof UIInput && c.getId() != null && c.getId().startsWith(id))
            return (UIInput) c;
        for (UIComponent child : c.getChildren()) {
            UIInput found = input(child, id);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void filtersAreAddedListedEditedSharedAndDeleted() throws Exception {
        FiltersTable table = open();
        // Recorded before anything is added, so only the test's own filters are listed.
        for (Filter f : table.getModel())
            before.add(f.getFilterOID());

        for (String name : new String[] { "Edge routers", "Core switches" }) {
            table.createFilterAction(null);
            AdvancedFilterEditor editor = editor();
            editor.setFilterName(name);
            // "Edge routers" gives "the edge", and "Core switches" gives "the core".
            editor.setFilterDescription("the " + name.split(" ")[0].toLowerCase());
            // Adds a condition row. Its string input "fString1" takes the first word, which the
            // criteria show as "(Name Contains Edge)".
            Screen.part(editor, GroupedAdvancedFilterView.class).addConditions(null);
            input(editor.getFilterViewPanel().<UIComponent>getRetainedRef(), "fString1").setValue(name.split(" ")[0]);
            editor.saveFilter(null);
        }
        assertEquals("[Core switches/the core/admin/false/(Name Contains Core), Edge routers/the edge/admin/false/(Name Contains Edge)]", listed(table));

        press(table, "EDIT", "Edge routers");
        AdvancedFilterEditor editor = editor();
        assertEquals("Edge routers", editor.getFilterName());
        editor.setFilterDescription("edge, shared");
        editor.setSharedFilter(true);
        editor.saveFilter(null);
        press(table, "DELETE", "Core switches");

        assertEquals("[Edge routers/edge, shared/admin/true/(Name Contains Edge)]", listed(table));
        // open() fetches the portlet again and rebuilds its data, so this line reads what was
        // saved, not the table's state.
        assertEquals("[Edge routers/edge, shared/admin/true/(Name Contains Edge)]", listed(open()));
    }
}
