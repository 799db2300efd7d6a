package com.obviro.web.component.ifw.menupopup;

import static org.junit.Assert.assertEquals;

import com.icesoft.faces.component.DisplayEvent;
import com.icesoft.faces.component.panelseries.VarStatus;
import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.builders.table.TableBuilder;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.sun.faces.context.ExternalContextImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlForm;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.el.MethodBinding;
import javax.faces.event.FacesEvent;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.faces.render.ResponseStateManager;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * Right-clicking a cell of a table row (as in Report History) opens the table's menu with the cell
 * context of that row: "R:&lt;row&gt;,C:&lt;col&gt;,A:&lt;attribute&gt;".
 */
public class DynamicMenuPopupRendererTest
{
    private ComponentTest.TestContext faces;

    @After
    public void release()
    {
        if (faces != null)
            faces.release();
    }

    @Test
    public void menuOpenedOnARowGetsThatRowsCellContext()
    {
        // the client reports the menu opened at (10,20) on the cell of the second row
        CellContext clicked = openOn(false, "10,20,f:menu_sub,f:t:1:cell");
        // Row 1 comes from "t:1:cell" in the client id, the second of the two rows; "name" comes
        // from the A: part of the cell's expression.
        assertEquals(1, clicked.getRow());
        assertEquals("name", clicked.getAttrName());
    }

    /** The same table in the tab of a tab set (as on a details page, whose tab set index the client ids hold). */
    @Test
    public void menuOpenedOnARowOfATableInATabGetsThatRowsCellContext()
    {
        // The tab set id and its index 0 prefix the ids, and the row must still be 1.
        CellContext clicked = openOn(true, "10,20,f:ts:0:menu_sub,f:ts:0:t:1:cell");
        assertEquals(1, clicked.getRow());
    }

    private CellContext openOn(boolean inTabSet, String opening)
    {
        AdapterFactory.bind();
        // Backs the request's attributes and is shared with the cell expression, which reads the
        // row status the table puts here while it visits a row.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        // Request parameters the renderer's decode reads.
        final Map<String, String> parameters = new HashMap<String, String>();
        final ExternalContext external = new ExternalContextImpl(
            (ServletContext) proxy(ServletContext.class, new HashMap<String, Object>(), null),
            (HttpServletRequest) proxy(HttpServletRequest.class, attributes, parameters),
            (HttpServletResponse) proxy(HttpServletResponse.class, new HashMap<String, Object>(), null));
        final UIViewRoot root = new UIViewRoot();
        final boolean[] request = new boolean[1];
        faces = new ComponentTest.TestContext() {
            // The base context's own external context is answered until the flag is set right
            // after construction; only then the map-backed one.
            public ExternalContext getExternalContext() { return request[0] ? external : super.getExternalContext(); }
            public UIViewRoot getViewRoot() { return root; }
            // Client ids come from the components alone, since no renderer is found to convert
            // them.
            public RenderKit getRenderKit() { return NO_RENDERERS; }
        };
        request[0] = true;

        HtmlForm form = new HtmlForm();
        form.setId("f");
        root.getChildren().add(form);
        HtmlDataTable table = new HtmlDataTable();
        table.setId("t");
        table.setVar("row");
        // The name under which the row status lands in the request, which the cell expression
        // reads.
        table.setVarStatus(TableBuilder.VAR_STATUS_NAME);
        // Two rows, so row index 1 is the second, "run 2".
        table.setValue(Arrays.asList("run 1", "run 2"));
        UIColumn column = new UIColumn();
        column.setId("col1");
        HtmlPanelGroup cell = new HtmlPanelGroup();
        cell.setId("cell");
        cell.setValueExpression("contextValue", new CellContextExpression(attributes));
        column.getChildren().add(cell);
        table.getChildren().add(column);
        UIComponent parent = form;
        // Created in both cases but only placed in the tree when inTabSet is true.
        PanelTabSet tabSet = new PanelTabSet();
        if (inTabSet) {
            tabSet.setId("ts");
            PanelTab tab = new PanelTab();
            tabSet.getChildren().add(tab);
            form.getChildren().add(tabSet);
            // Table and menu then sit in the tab, so their client ids carry the tab set id and its
            // index.
            parent = tab;
        }
        parent.getChildren().add(table);
        final FacesEvent[] queued = new FacesEvent[1];
        MenuPopup menu = new MenuPopup() {
            // Captures the event instead of broadcasting it. If decode queues nothing, queued[0]
            // stays null and the cast in the return throws NullPointerException.
            public void queueEvent(FacesEvent e) { queued[0] = e; }
        };
        menu.setId("menu");
        menu.setDisplayListener(new MethodBinding() {
            public Object invoke(FacesContext context, Object[] params) { return null; }
            public Class getType(FacesContext context) { return null; }
        });
        parent.getChildren().add(menu);
        if (inTabSet)
            tabSet.setRowIndex(0); // the tab set decodes its tab at its index

        // The key is built from the menu's client id, which depends on its parents. It is
        // therefore computed only after the menu is in the tree and the tab set index is set. The
        // value is "<x>,<y>,<menu sub id>,<cell client id>".
        parameters.put(menu.getClientId(faces) + "_sub_dynamic", opening);
        new DynamicMenuPopupRenderer().decode(faces, menu);
        // Parses the context text, e.g. "R:1,C:1,A:name" gives row 1 and attribute "name".
        return CellContext.parseContext(((DisplayEvent) queued[0]).getContextValue());
    }

    /** "R:#{idx.index},C:1,A:name", reading the row status the table keeps in the request. */
    static class CellContextExpression extends ValueExpression
    {
        private final Map<String, Object> request;

        CellContextExpression(Map<String, Object> request) { this.request = request; }
        public Object getValue(ELContext context)
        {
            VarStatus idx = (VarStatus) request.get(TableBuilder.VAR_STATUS_NAME);
            // Without a row status in the request the row part is empty: "R:,C:1,A:name".
            return "R:" + (idx != null ? String.valueOf(idx.getIndex()) : "") + ",C:1,A:name";
        }
        public void setValue(ELContext context, Object value) { }
        public boolean isReadOnly(ELContext context) { return true; }
        public Class<?> getType(ELContext context) { return String.class; }
        public Class<?> getExpectedType() { return String.class; }
        public String getExpressionString() { return "R:#{idx.index},C:1,A:name"; }
        /**
         * Equality by identity; the constant hash code stays consistent with it.
         */
        public boolean equals(Object o) { return this == o; }
        public int hashCode() { return 1; }
        public boolean isLiteralText() { return false; }
    }

    /** Client ids as the components make them, without renderers. */
    static final RenderKit NO_RENDERERS = new RenderKit() {
        public void addRenderer(String family, String rendererType, Renderer renderer) { }
        public Renderer getRenderer(String family, String rendererType) { return null; }
        public ResponseStateManager getResponseStateManager() { return null; }
        public ResponseWriter createResponseWriter(java.io.Writer writer, String contentTypeList, String characterEncoding) { return null; }
        public ResponseStream createResponseStream(java.io.OutputStream out) { return null; }
    };

    /**
     * One session for every proxy and, being static, for every test in the class, so its
     * attributes carry over between tests.
     */
    static final Object SESSION = proxy(HttpSession.class, new HashMap<String, Object>(), null);

    /** A servlet object keeping its attributes (and parameters) in the maps; every other call answers nothing. */
    static Object proxy(Class<?> type, final Map<String, Object> attributes, final Map<String, String> parameters)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                String name = method.getName();
                if (name.equals("getAttribute"))
                    return attributes.get(args[0]);
                // No return here: the call falls through to the return-type defaults, which give
                // null for a void method.
                if (name.equals("setAttribute"))
                    attributes.put((String) args[0], args[1]);
                if (name.equals("removeAttribute"))
                    attributes.remove(args[0]);
                if (name.equals("getAttributeNames"))
                    return Collections.enumeration(attributes.keySet());
                if (name.equals("getSession"))
                    return SESSION;
                // The servlet context and response proxies get null parameters, so these calls
                // fall to the defaults for them.
                if (parameters != null && name.equals("getParameter"))
                    return parameters.get(args[0]);
                if (parameters != null && name.equals("getParameterNames"))
                    return Collections.enumeration(parameters.keySet());
                // Each parameter has exactly one value.
                if (parameters != null && name.equals("getParameterValues"))
                    return parameters.containsKey(args[0]) ? new String[] { parameters.get(args[0]) } : null;
                if (parameters != null && name.equals("getParameterMap"))
                    return parameters;
                Class<?> r = method.getReturnType();
                if (r == Enumeration.class)
                    return Collections.enumeration(Collections.emptyList());
                if (r == boolean.class)
                    return Boolean.FALSE;
                // Boxed, since a proxy must not return null for a primitive return type.
                if (r == int.class)
                    return 0;
                if (r == long.class)
                    return 0L;
                return null;
            }
        });
    }
}
