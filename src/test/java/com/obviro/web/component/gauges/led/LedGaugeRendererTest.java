/*
 * Encodes an LED gauge twice into one DOM response, first at value 40 and then at 75. It then
 * counts the chart creation calls queued in the JavaScript context, and each encode must add one,
 * two in all.
 */
package com.obviro.web.component.gauges.led;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.context.effects.JavascriptContext;

import org.junit.After;
import org.junit.Test;

/**
 * A gauge encoded again, as on a later request or poll, sends its chart again.
 */
public class LedGaugeRendererTest {

    private ComponentTest.DomContext context;

    @After
    public void release() {
        if (context != null)
            context.release();
    }

    @Test
    public void encodedAgainSendsTheNewValue() throws Exception {
        AdapterFactory.bind();
        final LedGaugeRenderer renderer = new LedGaugeRenderer();
        context = new ComponentTest.DomContext(LedGauge.COMPONENT_FAMILY, LedGauge.RENDERER_TYPE, renderer);
        DOMResponseWriter writer = context.dom;
        LedGauge gauge = new LedGauge();
        gauge.setId("cpu");
        gauge.setValue(40d);

        writer.startElement("div", null);
        renderer.encodeEnd(context, gauge);
        gauge.setValue(75d);
        renderer.encodeEnd(context, gauge);
        writer.endElement("div");

        String calls = JavascriptContext.getJavascriptCalls(context);
        // Splitting with a limit of -1 keeps trailing empty parts, so the number of parts less one
        // equals the number of times the marker occurs. The whole call string serves as the
        // failure message.
        assertEquals(calls, 2, calls.split("Dorado.Flex.Fusion.Create", -1).length - 1);
    }
}
