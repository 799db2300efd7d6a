package com.obviro.web.component.input;

import com.obviro.transport.attributes.DataType;

import org.junit.Test;

/** A range whose ends are far apart is refused, as a number that does not parse, instead of listing every value. */
public class RangeInputTest {

    @Test(timeout = 10000, expected = NumberFormatException.class)
    public void aRangeOfTooManyValuesIsRefused() {
        RangeInput input = new RangeInput();
        input.setDataType(DataType.LONG);
        input.setSubmittedValue("1-100000000000");
        input.getRangeValue();
    }
}
