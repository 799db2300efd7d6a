package com.obviro.netview.app.mediation.view;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.redcell.interfaces.mediation.dto.MediationServerDTO;
import com.obviro.web.component.input.InputIPV4;
import com.obviro.web.component.input.renderkit.InputIPV4Renderer;
import com.sun.faces.application.ApplicationAssociate;

import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.faces.render.ResponseStateManager;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Edit of a mediation server: the editor (name, description, IP address, as MedServerPanel builds it) is built by
 * the immediate Edit action while the request is processed, bound to the row's server; the postback that comes
 * with the Edit click (the row's selection) doesn't carry the editor's fields and leaves the row as it is.
 */
public class MedServerEditorTest {

    private ComponentTest.TestContext context;
    /**
     * Root of every expression. "MedServCtrl" maps to a map whose "editModel" is the server.
     */
    private final Map<String, Object> beans = new HashMap<String, Object>();

    @Before
    public void request() {
        AdapterFactory.bind();
        context = new ComponentTest.TestContext() {
            public RenderKit getRenderKit() {
                return new RenderKit() {
                    // Only the IP address input gets a renderer; every other family gets none.
                    public Renderer getRenderer(String family, String rendererType) {
                        return InputIPV4.COMPONENT_FAMILY.equals(family) ? new InputIPV4Renderer() : null;
                    }
                    public void addRenderer(String family, String rendererType, Renderer renderer) { }
                    public ResponseStateManager getResponseStateManager() { return null; }
                    public ResponseWriter createResponseWriter(Writer writer, String types, String encoding) { return null; }
                    public ResponseStream createResponseStream(OutputStream out) { return null; }
                };
            }
        };
        // Expressions made through ve() are resolved by Properties against the beans map.
        ApplicationAssociate.getInstance(context.getExternalContext()).setExpressionFactory(new Properties());
    }

    @After
    public void release() {
        context.release();
    }

    @Test
    public void editOfARowLeavesTheRowAsItIs() {
        MediationServerDTO server = new MediationServerDTO();
        server.setName("ms1");
        server.setDescription("first");
        server.setIpAddress("10.0.0.5");
        // A map stands in as the controller, so "editModel" is read as a map key and then "name"
        // as a property of the server.
        Map<String, Object> controller = new HashMap<String, Object>();
        controller.put("editModel", server);
        beans.put("MedServCtrl", controller);

        UIComponent editor = Component.panel()
            .add(Component.inputText("name").required(true).ve("value", "#{MedServCtrl.editModel.name}", String.class))
            .add(Component.inputText("description").ve("value", "#{MedServCtrl.editModel.description}", String.class))
            .add(Component.ipAddress("ipAddress").ve("value", "#{MedServCtrl.editModel.ipAddress}", String.class))
            .build();
        // The panel is given a view root as its parent before the request phases run.
        new UIViewRoot().getChildren().add(editor);
        // Decode, validate and update run in request order. The request carries none of the
        // editor's fields, so nothing is submitted and the update writes nothing back.
        editor.processDecodes(context);
        editor.processValidators(context);
        editor.processUpdates(context);

        assertEquals("ms1", server.getName());
        assertEquals("first", server.getDescription());
        assertEquals("10.0.0.5", server.getIpAddress());
    }

    /** Value expressions "#{bean.property...}" read and written on the beans of the test. */
    class Properties extends ExpressionFactory {
        public ValueExpression createValueExpression(ELContext el, final String expression, final Class type) {
            // Strips "#{" and "}": "#{MedServCtrl.editModel.name}" becomes
            // "MedServCtrl.editModel.name".
            final String path = expression.substring(2, expression.length() - 1);
            return new ValueExpression() {
                public Object getValue(ELContext el) { return call("get", null); }
                public void setValue(ELContext el, Object value) { call("set", value); }
                public boolean isReadOnly(ELContext el) { return false; }
                public Class getType(ELContext el) { return type; }
                public Class getExpectedType() { return type; }
                public String getExpressionString() { return expression; }
                // Equal only to itself, and the hash comes from the expression text.
                public boolean equals(Object o) { return this == o; }
                public int hashCode() { return expression.hashCode(); }
                public boolean isLiteralText() { return false; }

                // "get" reads the nested property and anything else writes it. A failure is
                // rethrown with the expression as its message.
                private Object call(String access, Object value) {
                    try {
                        if (access.equals("get"))
                            return PropertyUtils.getNestedProperty(beans, path);
                        PropertyUtils.setNestedProperty(beans, path, value);
                        return null;
                    } catch (Exception e) {
                        throw new IllegalStateException(expression, e);
                    }
                }
            };
        }
        /**
         * Every other kind of expression fails at once with UnsupportedOperationException.
         */
        public ValueExpression createValueExpression(Object instance, Class type) { throw new UnsupportedOperationException(); }
        public MethodExpression createMethodExpression(ELContext el, String expression, Class returnType, Class[] params) {
            throw new UnsupportedOperationException(expression);
        }
        public Object coerceToType(Object obj, Class targetType) { throw new UnsupportedOperationException(); }
    }
}
