package com.obviro.web.component.gauges.led;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.context.DOMSerializer;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.webapp.http.common.Configuration;
import com.icesoft.faces.webapp.http.common.ConfigurationException;
import com.sun.faces.renderkit.RenderKitImpl;

import java.util.ArrayList;

import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * A gauge encoded again, as on a later request or poll, sends its chart again.
 */
public class LedGaugeRendererTest {

    private ComponentTest.TestContext context;

    @After
    public void release() {
        if (context != null)
            context.release();
    }

    @Test
    public void encodedAgainSendsTheNewValue() throws Exception {
        AdapterFactory.bind();
        final LedGaugeRenderer renderer = new LedGaugeRenderer();
        context = new ComponentTest.TestContext() {
            private ResponseWriter writer;
            private RenderKit renderKit;
            public RenderKit getRenderKit() { // where the DOM context looks the gauge's renderer up
                if (renderKit == null) {
                    renderKit = new RenderKitImpl();
                    renderKit.addRenderer(LedGauge.COMPONENT_FAMILY, LedGauge.RENDERER_TYPE, renderer);
                }
                return renderKit;
            }
            public ResponseWriter getResponseWriter() { return writer; }
            public void setResponseWriter(ResponseWriter writer) { this.writer = writer; }
        };
        DOMResponseWriter writer = new DOMResponseWriter(null, new DOMSerializer() {
            public void serialize(Document document) {
            }
        }, new Configuration() {
            public String getName() { return "test"; }
            public Configuration getChild(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public Configuration[] getChildren(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public String getAttribute(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public String getValue() throws ConfigurationException { throw new ConfigurationException("value"); }
        }, new ArrayList<Object>(), new ArrayList<Object>(), null);
        context.setResponseWriter(writer);
        LedGauge gauge = new LedGauge();
        gauge.setId("cpu");
        gauge.setValue(40d);

        writer.startElement("div", null);
        renderer.encodeEnd(context, gauge);
        gauge.setValue(75d);
        renderer.encodeEnd(context, gauge);
        writer.endElement("div");

        String calls = JavascriptContext.getJavascriptCalls(context);
        assertEquals(calls, 2, calls.split("Dorado.Flex.Fusion.Create", -1).length - 1);
    }
}
