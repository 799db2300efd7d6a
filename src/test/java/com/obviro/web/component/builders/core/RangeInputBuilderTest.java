package com.obviro.web.component.builders.core;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.transport.attributes.DataType;
import com.obviro.web.component.input.RangeInput;

import org.junit.Test;

/** A range input built bound to a value and with a style is bound to that value and has that style. */
public class RangeInputBuilderTest {

    @Test
    public void aRangeInputIsBoundToItsValueAndStyled() {
        AdapterFactory.bind();
        ComponentTest.TestContext faces = new ComponentTest.TestContext();
        try {
            RangeInput input = Component.rangeInput("range").setDataType(DataType.LONG).styleCSS("width:80px;")
                .ve("value", "#{Ranges.value}", Long.class).build();

            assertEquals("#{Ranges.value}", input.getValueExpression("value").getExpressionString());
            assertEquals("width:80px;", input.getStyle());
        } finally {
            faces.release();
        }
    }
}
