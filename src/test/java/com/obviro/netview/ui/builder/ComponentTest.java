/*
 * Builds a panel that holds a label and a map table with the component builder and checks the
 * resulting tree, ids and bindings. It also supplies the faces scaffolding used by the other
 * tests. TestContext makes itself the current FacesContext and backs the servlet context, request,
 * session and response with dynamic proxies over plain maps. It installs Expressions, a factory
 * whose value expressions only give back their text, so bindings are compared as strings.
 * DomContext adds a render kit with one renderer and a DOM response writer. Every context must be
 * released, which clears the current instance.
 */
package com.obviro.netview.ui.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.ui.composite.table.MapSimpleTable;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.ifw.html.HtmlOutputLabel;
import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.context.DOMSerializer;
import com.icesoft.faces.webapp.http.common.Configuration;
import com.icesoft.faces.webapp.http.common.ConfigurationException;
import com.sun.faces.renderkit.RenderKitImpl;
import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.application.ApplicationImpl;
import com.sun.faces.context.ExternalContextImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.FunctionMapper;
import javax.el.MethodExpression;
import javax.el.MethodInfo;
import javax.el.ValueExpression;
import javax.el.VariableMapper;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.model.ListDataModel;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * A panel built with a label and a map table: the tree holds the label, the table bound to its controller's data
 * model (the rows given) and one column per attribute, with its title in the header and its cell bound to the
 * row's value. The faces request is made here; expressions keep their text.
 */
public class ComponentTest {

    /**
     * A fresh context is made before each test and released after it, so no test sees another
     * test's request attributes.
     */
    private TestContext context;

    @Before
    public void request() {
        AdapterFactory.bind(); // the stand-alone portal adapter, bound at start-up
        context = new TestContext();
    }

    @After
    public void release() {
        // Without this the current instance would still point at this test's context when the next
        // test starts.
        context.release();
    }

    @Test
    public void panelWithMapTableBindsRowsAndColumns() {
        // One row holding a string and an integer, the Comparable values a map table row carries.
        List<Map<String, Comparable<?>>> rows = new ArrayList<Map<String, Comparable<?>>>();
        Map<String, Comparable<?>> row = new HashMap<String, Comparable<?>>();
        row.put("name", "eth0");
        row.put("count", 3);
        rows.add(row);
        UIComponent panel = Component.panel().id("root")
            .add(Component.label().value("Interfaces"))
            .add(Component.table().map("ifTable").column("name", "Name").column("count", "Count", 100).dataModel(rows))
            .build();

        assertEquals("root", panel.getId());
        assertEquals(2, panel.getChildCount());
        assertEquals("Interfaces", ((HtmlOutputLabel) panel.getChildren().get(0)).getValue());

        // the table's panel and parts are named after the table's controller, kept in the request under that name
        UIComponent tablePanel = panel.getChildren().get(1);
        // The controller's name is found by stripping the "pnl" suffix from the panel's id. For
        // example, a panel id "AifTable7pnl" gives "AifTable7". Only the "AifTable" prefix is
        // asserted, so any suffix the builder appends to it is accepted.
        String controller = tablePanel.getId().substring(0, tablePanel.getId().length() - "pnl".length());
        assertTrue(controller, controller.startsWith("AifTable"));
        // The data table is taken as the panel's last child, and any component the builder puts
        // before it is not checked.
        HtmlDataTable table = (HtmlDataTable) tablePanel.getChildren().get(tablePanel.getChildCount() - 1);
        assertEquals(controller + "Tbl", table.getId());
        assertEquals("#{" + controller + ".dataModel}", table.getValueExpression("value").getExpressionString());
        assertEquals("dataItem", table.getVar());
        // "auto" is for the name column, which was given no width, and "100px" is for the count
        // column, which was given 100.
        assertEquals("auto,100px", table.getColumnWidths());
        // The controller is read back from the request attribute map that the request proxy writes
        // through setAttribute. assertSame shows that the model wraps the given list itself.
        ListDataModel model = ((MapSimpleTable) context.requestAttributes.get(controller)).getDataModel();
        assertSame(rows, model.getWrappedData());

        assertEquals(2, table.getChildCount());
        String[][] columns = { { "name", "Name" }, { "count", "Count" } };
        for (int i = 0; i < columns.length; i++) {
            UIComponent column = table.getChildren().get(i);
            // Column ids count from 1, so the first column is the controller's name followed by
            // "col1".
            assertEquals(controller + "col" + (i + 1), column.getId());
            assertEquals(columns[i][1], ((HtmlOutputText) column.getFacet("header").getChildren().get(0)).getValue());
            // The cell sits three levels below the column. A change in the builder's nesting
            // breaks this chain of get(0) calls.
            UIComponent cell = column.getChildren().get(0).getChildren().get(0).getChildren().get(0);
            assertEquals(controller + "mapV" + (i + 1), cell.getId());
            // The binding is compared as written because the Expressions factory keeps the text
            // without evaluating it.
            assertEquals("#{dataItem['" + columns[i][0] + "']}", cell.getValueExpression("value").getExpressionString());
        }
    }

    /** A servlet object keeping its attributes in the map, asked at this machine; every other call answers nothing. */
    static Object attributes(Class<?> type, final Map<String, Object> attributes, final Object session) {
        // With both maps empty, getParameter and getHeader answer null and getParameterNames gives
        // an empty enumeration.
        return attributes(type, attributes, session, Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap());
    }

    /** The same, with the request parameters in the second map and the request headers in the third. */
    static Object attributes(Class<?> type, final Map<String, Object> attributes, final Object session,
            final Map<String, String> parameters, final Map<String, String> headers) {
        // The proxy implements only the given interface and is loaded by that interface's loader.
        // Calls are dispatched by method name alone, so overloads that share a name share a
        // branch, and args[0] is taken as the key.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getParameter"))
                    return parameters.get(args[0]);
                if (name.equals("getParameterNames"))
                    return Collections.enumeration(new ArrayList<String>(parameters.keySet()));
                if (name.equals("getHeader"))
                    return headers.get(args[0]);
                if (name.equals("getAttribute"))
                    return attributes.get(args[0]);
                // setAttribute and removeAttribute change the map and then fall through to the
                // return-type defaults below. There they reach null, as their return type is void.
                if (name.equals("setAttribute"))
                    attributes.put((String) args[0], args[1]);
                if (name.equals("removeAttribute"))
                    attributes.remove(args[0]);
                if (name.equals("getAttributeNames"))
                    return Collections.enumeration(new ArrayList<String>(attributes.keySet()));
                // Every getSession overload returns the same object, which is null when no session
                // was given.
                if (name.equals("getSession"))
                    return session;
                if (name.equals("getServerName"))
                    return "127.0.0.1";
                // Any method not named above answers by its return type: false for boolean, zero
                // for int or long, an empty enumeration for Enumeration, and null otherwise.
                Class<?> r = method.getReturnType();
                if (r == boolean.class)
                    return Boolean.FALSE;
                if (r == int.class || r == long.class)
                    return r == int.class ? (Object) 0 : (Object) 0L;
                if (r == Enumeration.class)
                    return Collections.enumeration(Collections.emptyList());
                return null;
            }
        });
    }

    /** Value expressions that keep their text: the tree's bindings can be read, not evaluated. */
    static class Expressions extends ExpressionFactory {
        /**
         * getValue returns the text only when it holds no "#{". A binding such as "#{x.y}" throws
         * UnsupportedOperationException from both getValue and setValue, so tests can read
         * bindings, but code that evaluates one fails.
         */
        public ValueExpression createValueExpression(ELContext context, final String expression, final Class type) {
            return new ValueExpression() {
                public Object getValue(ELContext context) { if (isLiteralText()) return expression; throw new UnsupportedOperationException(expression); }
                public void setValue(ELContext context, Object value) { throw new UnsupportedOperationException(expression); }
                public boolean isReadOnly(ELContext context) { return true; }
                public Class getType(ELContext context) { return type; }
                public Class getExpectedType() { return type; }
                public String getExpressionString() { return expression; }
                // Equality is identity, while the hash follows the text, so two expressions with
                // the same text hash alike but are not equal.
                public boolean equals(Object o) { return this == o; }
                public int hashCode() { return expression.hashCode(); }
                public boolean isLiteralText() { return !expression.contains("#{"); }
            };
        }
        public ValueExpression createValueExpression(Object instance, Class type) { throw new UnsupportedOperationException(); }
        /**
         * Method expressions only expose their text: asking for their method info or invoking them
         * throws.
         */
        public MethodExpression createMethodExpression(ELContext context, final String expression, Class returnType, Class[] params) {
            return new MethodExpression() {
                public MethodInfo getMethodInfo(ELContext context) { throw new UnsupportedOperationException(expression); }
                public Object invoke(ELContext context, Object[] params) { throw new UnsupportedOperationException(expression); }
                public String getExpressionString() { return expression; }
                public boolean equals(Object o) { return this == o; }
                public int hashCode() { return expression.hashCode(); }
                public boolean isLiteralText() { return false; }
            };
        }
        public Object coerceToType(Object obj, Class targetType) { throw new UnsupportedOperationException(); }
    }

    /**
     * The current faces request, its attributes and its session's kept in maps; its names resolve as in a page
     * (for a test that sets an expression factory that evaluates).
     */
    public static class TestContext extends FacesContext {
        /**
         * These maps are handed by reference to the request and session proxies, so a test can
         * read what the code under test stored there.
         */
        final Map<String, Object> requestAttributes = new HashMap<String, Object>();
        final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
        /** The parameters of the request. */
        public final Map<String, String> parameters = new HashMap<String, String>();
        /** The headers of the request. */
        public final Map<String, String> headers = new HashMap<String, String>();
        /**
         * The servlet context keeps its attributes in a map of its own. The request proxy gets the
         * session proxy, the parameters and the headers by reference, so entries put into them
         * later are seen by getParameter and getHeader.
         */
        private final ExternalContext external = new ExternalContextImpl(
            (ServletContext) attributes(ServletContext.class, new HashMap<String, Object>(), null),
            (HttpServletRequest) attributes(HttpServletRequest.class, requestAttributes,
                attributes(HttpSession.class, sessionAttributes, null), parameters, headers),
            (HttpServletResponse) attributes(HttpServletResponse.class, new HashMap<String, Object>(), null));
        /**
         * Assigned in the constructor, after this context has become the current instance.
         */
        private final Application application;
        private final ELContext el = new ELContext() {
            // The application is asked at each call, so resolution follows whatever resolver the
            // application holds at that moment.
            public ELResolver getELResolver() { return application.getELResolver(); }
            public FunctionMapper getFunctionMapper() { return null; }
            public VariableMapper getVariableMapper() { return null; }
        };

        public TestContext() {
            // The current instance is set first, before the application is made and the expression
            // factory is installed.
            setCurrentInstance(this);
            application = new ApplicationImpl();
            // Tests that need real evaluation replace this factory afterwards on the same
            // associate, as other tests do with ExpressionFactoryImpl.
            ApplicationAssociate.getInstance(external).setExpressionFactory(new Expressions());
            // Resolvers that read the ELContext can find this FacesContext through it.
            el.putContext(FacesContext.class, this);
        }

        public ExternalContext getExternalContext() { return external; }
        public Application getApplication() { return application; }
        public ELContext getELContext() { return el; }
        /**
         * Only the current instance is cleared; the attribute, parameter and header maps keep
         * their contents.
         */
        public void release() { setCurrentInstance(null); }
        /**
         * Without a render kit or a response writer nothing can be rendered here; rendering tests
         * use DomContext.
         */
        public RenderKit getRenderKit() { return null; }
        public ResponseWriter getResponseWriter() { return null; }
        public void setResponseWriter(ResponseWriter writer) { }
        /**
         * No messages are kept: addMessage drops them, and every message query answers empty.
         */
        public Iterator<String> getClientIdsWithMessages() { return Collections.<String>emptyList().iterator(); }
        public FacesMessage.Severity getMaximumSeverity() { return null; }
        public Iterator<FacesMessage> getMessages() { return Collections.<FacesMessage>emptyList().iterator(); }
        public Iterator<FacesMessage> getMessages(String clientId) { return getMessages(); }
        public boolean getRenderResponse() { return false; }
        public boolean getResponseComplete() { return false; }
        public ResponseStream getResponseStream() { return null; }
        public void setResponseStream(ResponseStream stream) { }
        /**
         * setViewRoot is ignored, so getViewRoot stays null.
         */
        public UIViewRoot getViewRoot() { return null; }
        public void setViewRoot(UIViewRoot root) { }
        public void addMessage(String clientId, FacesMessage message) { }
        public void renderResponse() { }
        public void responseComplete() { }
    }

    /**
     * A request whose response is written as a DOM, with the one renderer given for its component
     * family and renderer type (where the DOM context looks a component's renderer up).
     */
    public static class DomContext extends TestContext {
        /**
         * Holds only the renderer added in the constructor, keyed by family and renderer type.
         */
        private final RenderKit renderKit = new RenderKitImpl();
        /** The response's writer; its document holds what was rendered. */
        public final DOMResponseWriter dom = new DOMResponseWriter(null, new DOMSerializer() {
            // Nothing is serialized; the rendered document is read from the writer instead.
            public void serialize(Document document) {
            }
        }, new Configuration() {
            public String getName() { return "test"; }
            // Every configuration lookup except the name throws ConfigurationException, so any
            // setting the writer asks for fails at that call.
            public Configuration getChild(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public Configuration[] getChildren(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public String getAttribute(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public String getValue() throws ConfigurationException { throw new ConfigurationException("value"); }
        }, new ArrayList<Object>(), new ArrayList<Object>(), null);
        /**
         * Starts as dom. setResponseWriter can replace it, and getResponseWriter then returns the
         * replacement, while dom stays reachable through its field.
         */
        private ResponseWriter writer = dom;

        public DomContext(String family, String type, Renderer renderer) {
            // Registered in the constructor, after the superclass has made this context current.
            renderKit.addRenderer(family, type, renderer);
        }

        public RenderKit getRenderKit() { return renderKit; }
        public ResponseWriter getResponseWriter() { return writer; }
        public void setResponseWriter(ResponseWriter writer) { this.writer = writer; }
    }
}
