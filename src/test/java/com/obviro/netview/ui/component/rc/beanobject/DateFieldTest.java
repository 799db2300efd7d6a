package com.obviro.netview.ui.component.rc.beanobject;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.ifw.selectinputdate.SelectInputDate;

import java.util.Date;
import java.util.Locale;

import javax.faces.component.UIViewRoot;
import javax.faces.convert.DateTimeConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A date field of an entity's form (a date and time, as the form builds it, e.g. an alarm's opened time in Edit
 * Alarm): the text it shows for the attribute's value reads back as that same value when the form is saved, seconds
 * included.
 */
public class DateFieldTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        AdapterFactory.bind();
        // The view root is fixed to Locale.US so the converter's date and time pattern does not
        // depend on the machine's default locale.
        context = new ComponentTest.TestContext() {
            public UIViewRoot getViewRoot() {
                UIViewRoot root = new UIViewRoot();
                root.setLocale(Locale.US);
                return root;
            }
        };
    }

    @After
    public void release() {
        context.release();
    }

    @Test
    public void savedTextReadsBackTheShownTimeWithItsSeconds() {
        SelectInputDate field = Component.dateSelect("OpenedDateTime").withTime().showPopup().build();
        DateTimeConverter text = field.resolveDateTimeConverter(context);
        // The value is a whole second (it ends in 000), so Date.equals, which compares
        // milliseconds, can hold after a round trip through text.
        Date opened = new Date(1797099483000L); // 18:18:03

        String shown = text.getAsString(context, field, opened);
        // A pattern that dropped seconds would parse back 3 seconds early, and the dates would
        // differ.
        assertEquals(opened, text.getAsObject(context, field, shown));
    }
}
