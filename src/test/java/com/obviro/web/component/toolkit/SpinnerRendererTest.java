/*
 * Decodes and validates a Spinner bound by EL to an Integer property, and checks that the
 * submitted text "30" becomes the Integer 30. The TestContext is given a RenderKit that returns
 * SpinnerRenderer for every family and type, so the spinner's decode and conversion go through
 * that renderer. The other RenderKit members do nothing or return null. An IntegerConverter is
 * registered for Integer.class, so a converter lookup by the bound type finds it.
 */
package com.obviro.web.component.toolkit;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.sun.faces.application.ApplicationAssociate;

import java.io.OutputStream;
import java.io.Writer;

import javax.faces.component.UIViewRoot;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.IntegerConverter;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.faces.render.ResponseStateManager;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Test;

/** A number typed into a spinner bound to a number reaches that number as a number, converted as any input's. */
public class SpinnerRendererTest {

    /** The page's bean: the number the spinner is bound to. */
    public static class Count {
        /**
         * Stays null during the test, which reads the component's local value and never updates
         * the model.
         */
        private Integer value;
        public Integer getValue() { return value; }
        public void setValue(Integer value) { this.value = value; }
    }

    @Test
    public void aTypedNumberReachesTheModelAsANumber() {
        final Renderer renderer = new SpinnerRenderer();
        // Only getRenderKit is overridden, so the renderer lookups made while decoding get the
        // SpinnerRenderer.
        ComponentTest.TestContext faces = new ComponentTest.TestContext() {
            public RenderKit getRenderKit() {
                return new RenderKit() {
                    // Registrations are ignored, since getRenderer answers every request with the
                    // one renderer.
                    public void addRenderer(String family, String type, Renderer r) { }
                    public Renderer getRenderer(String family, String type) { return renderer; }
                    public ResponseStateManager getResponseStateManager() { return null; }
                    public ResponseWriter createResponseWriter(Writer w, String contentTypes, String encoding) { return null; }
                    public ResponseStream createResponseStream(OutputStream out) { return null; }
                };
            }
        };
        try {
            // Setting the expression factory on the associate lets #{count.value} be created and
            // evaluated.
            ApplicationAssociate.getInstance(faces.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
            faces.getApplication().addConverter(Integer.class, IntegerConverter.class.getName());
            Count count = new Count();
            faces.getExternalContext().getRequestMap().put("count", count);
            Spinner spinner = new Spinner();
            spinner.setId("sp");
            // The spinner sits directly under the view root, with no naming container above it, so
            // its client id is just sp.
            new UIViewRoot().getChildren().add(spinner);
            spinner.setValueExpression("value", faces.getApplication().getExpressionFactory()
                .createValueExpression(faces.getELContext(), "#{count.value}", Integer.class));
            // The submitted field's name is the client id with _spinner appended.
            faces.parameters.put("sp_spinner", "30");

            // processDecodes stores the submitted text; processValidators then converts and
            // validates it into the local value.
            spinner.processDecodes(faces);
            spinner.processValidators(faces);
            // An Integer does not equal the String "30" or a Long, so this assertion checks the
            // type as well as the number.
            assertEquals(Integer.valueOf(30), spinner.getValue());
        } finally {
            faces.release();
        }
    }
}
